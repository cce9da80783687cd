// Counters that SpriteTile.resetWorldState sets to 0.
final class co {
	static int b;
	static int c;
	static int e;
	static int d;
}
