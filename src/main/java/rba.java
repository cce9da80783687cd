// Counters that SpriteTile.resetWorldState sets to 0.
final class rba {
	static int h;
	static int d;
}
