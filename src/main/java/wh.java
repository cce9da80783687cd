// Counters that SpriteTile.resetWorldState sets to 0.
final class wh {
	static int l;
	static int n;
	static int o;
	static int p;
	static int q;
	static int t;
	static int u;
}
