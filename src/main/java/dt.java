// Counters that SpriteTile.resetWorldState sets to 0.
final class dt {
	static int b;
}
