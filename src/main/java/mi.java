// Counters that SpriteTile.resetWorldState sets to 0.
final class mi {
	static int d;
	static int b;
}
