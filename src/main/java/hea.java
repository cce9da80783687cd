// Counters that SpriteTile.resetWorldState sets to 0.
final class hea {
	static int e;
	static int d;
	static int b;
	static int c;
}
