// Counters that SpriteTile.resetWorldState sets to 0.
final class nr {
	static int b;
}
