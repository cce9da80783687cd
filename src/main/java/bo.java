// Counters that SpriteTile.resetWorldState sets to 0.
final class bo {
	static int c;
}
