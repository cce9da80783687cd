// Counters that SpriteTile.resetWorldState sets to 0.
final class dj {
	static int b;
	static int d;
	static int c;
}
