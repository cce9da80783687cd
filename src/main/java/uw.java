// Counters that SpriteTile.resetWorldState sets to 0.
final class uw {
	static int B;
}
