// Counters that SpriteTile.resetWorldState sets to 0.
final class nl {
	static int c;
}
