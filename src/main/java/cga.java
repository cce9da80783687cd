// Counters that SpriteTile.resetWorldState sets to 0.
final class cga {
	static int c;
	static int i;
	static int b;
}
