// Counters that SpriteTile.resetWorldState sets to 0.
final class hp {
	static int b;
	static int c;
}
