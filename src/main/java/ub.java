// Counters that SpriteTile.resetWorldState sets to 0.
final class ub {
	static int r;
	static int p;
	static int q;
	static int t;
	static int o;
	static int u;
	static int l;
	static int m;
}
