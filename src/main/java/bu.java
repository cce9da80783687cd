// Counters that SpriteTile.resetWorldState sets to 0.
final class bu {
	static int y;
	static int z;
	static int C;
}
