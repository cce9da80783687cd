// Counters that SpriteTile.resetWorldState sets to 0.
final class qu {
	static int k;
	static int m;
}
