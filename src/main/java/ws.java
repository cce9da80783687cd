// Counters that SpriteTile.resetWorldState sets to 0.
final class ws {
	static int b;
}
