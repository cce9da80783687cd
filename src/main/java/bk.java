// Counters that SpriteTile.resetWorldState sets to 0.
final class bk {
	static int p;
	static int l;
	static int q;
	static int o;
}
