// Counters that SpriteTile.resetWorldState sets to 0.
final class fo {
	static int e;
	static int d;
	static int f;
	static int b;
}
