// Counters that SpriteTile.resetWorldState sets to 0.
final class kr {
	static int b;
}
