// Counters that SpriteTile.resetWorldState sets to 0.
final class saa {
	static int d;
	static int c;
}
