// Counters that SpriteTile.resetWorldState sets to 0.
final class db {
	static int b;
	static int c;
	static int d;
}
