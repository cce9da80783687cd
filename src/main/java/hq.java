// Counters that SpriteTile.resetWorldState sets to 0.
final class hq {
	static int A;
	static int B;
	static int C;
	static int D;
	static int G;
	static int H;
	static int I;
	static int m;
	static int n;
	static int p;
	static int q;
	static int r;
	static int s;
	static int t;
	static int w;
	static int x;
	static int z;
}
