// Counters that SpriteTile.resetWorldState sets to 0.
final class tba {
	static int k;
}
