// Counters that SpriteTile.resetWorldState sets to 0.
final class sa {
	static int c;
	static int b;
}
