// Counters that SpriteTile.resetWorldState sets to 0.
final class ar {
	static int b;
	static int j;
	static int l;
}
