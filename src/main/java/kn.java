// Counters that SpriteTile.resetWorldState sets to 0.
final class kn {
	static int o;
	static int k;
	static int j;
}
