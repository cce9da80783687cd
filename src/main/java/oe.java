// Counters that SpriteTile.resetWorldState sets to 0.
final class oe {
	static int a;
	static int c;
	static int d;
}
