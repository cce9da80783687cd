// Counters that SpriteTile.resetWorldState sets to 0.
final class nc {
	static int b;
}
