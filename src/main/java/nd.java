// Counters that SpriteTile.resetWorldState sets to 0.
final class nd {
	static int b;
	static int c;
}
