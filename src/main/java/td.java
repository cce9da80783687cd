// Counters that SpriteTile.resetWorldState sets to 0.
final class td {
	static int c;
	static int e;
	static int d;
	static int b;
}
