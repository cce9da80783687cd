// Counters that SpriteTile.resetWorldState sets to 0.
final class bca {
	static int y;
}
