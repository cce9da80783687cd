// Counters that SpriteTile.resetWorldState sets to 0.
final class sca {
	static int s;
	static int u;
	static int o;
	static int l;
	static int q;
	static int p;
	static int t;
	static int r;
}
