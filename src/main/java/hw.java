// Counters that SpriteTile.resetWorldState sets to 0.
final class hw {
	static int e;
	static int d;
	static int b;
}
