// Counters that SpriteTile.resetWorldState sets to 0.
final class ju {
	static int d;
	static int b;
}
