// Counters that SpriteTile.resetWorldState sets to 0.
final class ci {
	static int d;
	static int b;
}
