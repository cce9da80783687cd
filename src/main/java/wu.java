// Counters that SpriteTile.resetWorldState sets to 0.
final class wu {
	static int b;
}
