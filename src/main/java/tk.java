// Counters that SpriteTile.resetWorldState sets to 0.
final class tk {
	static int d;
	static int e;
	static int f;
	static int b;
}
