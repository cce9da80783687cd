// Counters that SpriteTile.resetWorldState sets to 0.
final class uo {
	static int q;
	static int r;
	static int d;
	static int b;
	static int a;
	static int l;
	static int t;
	static int j;
	static int u;
	static int e;
}
