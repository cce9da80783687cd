// Counters that SpriteTile.resetWorldState sets to 0.
final class pu {
	static int i;
	static int f;
}
