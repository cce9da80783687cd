// Counters that SpriteTile.resetWorldState sets to 0.
final class mm {
	static int L;
}
