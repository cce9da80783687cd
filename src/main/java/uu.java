// Counters that SpriteTile.resetWorldState sets to 0.
final class uu {
	static int e;
}
