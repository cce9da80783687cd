// Counters that SpriteTile.resetWorldState sets to 0.
final class ng {
	static int m;
	static int r;
	static int n;
}
