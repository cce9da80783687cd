// Counters that SpriteTile.resetWorldState sets to 0.
final class cp {
	static int b;
	static int d;
	static int h;
}
