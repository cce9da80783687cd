// Counters that SpriteTile.resetWorldState sets to 0.
final class cc {
	static int c;
	static int e;
	static int f;
}
