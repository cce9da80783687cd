// Counters that SpriteTile.resetWorldState sets to 0.
final class ra {
	static int c;
}
