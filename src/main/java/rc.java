// Counters that SpriteTile.resetWorldState sets to 0.
final class rc {
	static int d;
	static int c;
	static int b;
}
