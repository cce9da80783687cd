// Counters that SpriteTile.resetWorldState sets to 0.
final class gba {
	static int d;
}
