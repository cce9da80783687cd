// Counters that SpriteTile.resetWorldState sets to 0.
final class jp {
	static int C;
	static int z;
	static int A;
}
