// Counters that SpriteTile.resetWorldState sets to 0.
final class wb {
	static int b;
	static int a;
	static int d;
}
