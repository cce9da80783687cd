// Counters that SpriteTile.resetWorldState sets to 0.
final class vu {
	static int k;
	static int n;
}
