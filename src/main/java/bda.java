// Counters that SpriteTile.resetWorldState sets to 0.
final class bda {
	static int k;
	static int o;
	static int j;
}
