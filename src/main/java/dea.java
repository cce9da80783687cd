// Counters that SpriteTile.resetWorldState sets to 0.
final class dea {
	static int c;
	static int b;
	static int d;
}
