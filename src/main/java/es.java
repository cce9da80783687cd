// Counters that SpriteTile.resetWorldState sets to 0.
final class es {
	static int u;
	static int r;
	static int l;
	static int m;
	static int o;
	static int q;
	static int t;
}
