// Counters that SpriteTile.resetWorldState sets to 0.
final class ml {
	static int x;
}
