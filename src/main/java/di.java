// Counters that SpriteTile.resetWorldState sets to 0.
final class di {
	static int j;
	static int k;
	static int m;
}
