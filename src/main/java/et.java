// Counters that SpriteTile.resetWorldState sets to 0.
final class et {
	static int n;
	static int x;
	static int o;
	static int p;
	static int w;
	static int A;
	static int s;
	static int H;
	static int D;
	static int F;
	static int r;
	static int y;
	static int q;
	static int C;
	static int t;
}
