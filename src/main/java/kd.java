// Counters that SpriteTile.resetWorldState sets to 0.
final class kd {
	static int t;
	static int i;
	static int a;
	static int x;
	static int p;
	static int n;
	static int G;
	static int B;
	static int y;
	static int F;
	static int l;
	static int C;
	static int d;
}
