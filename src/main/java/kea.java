// Counters that SpriteTile.resetWorldState sets to 0.
final class kea {
	static int t;
	static int n;
	static int r;
	static int k;
	static int o;
	static int u;
	static int l;
}
