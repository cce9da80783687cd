// Counters that SpriteTile.resetWorldState sets to 0.
final class hk {
	static int k;
	static int j;
	static int l;
	static int g;
	static int o;
	static int p;
}
