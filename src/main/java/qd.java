// Counters that SpriteTile.resetWorldState sets to 0.
final class qd {
	static int g;
	static int u;
	static int q;
	static int t;
	static int l;
	static int j;
	static int o;
	static int k;
	static int i;
}
