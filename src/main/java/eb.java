// Counters that SpriteTile.resetWorldState sets to 0.
final class eb {
	static int n;
	static int o;
	static int p;
	static int w;
	static int z;
}
