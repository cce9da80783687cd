// Counters that SpriteTile.resetWorldState sets to 0.
final class ik {
	static int z;
	static int B;
	static int C;
}
