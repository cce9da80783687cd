// Counters that SpriteTile.resetWorldState sets to 0.
final class pi {
	static int d;
}
