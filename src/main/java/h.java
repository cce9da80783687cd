// Counters that SpriteTile.resetWorldState sets to 0.
final class h {
	static int l;
	static int m;
	static int n;
	static int o;
	static int p;
	static int r;
	static int t;
	static int u;
}
