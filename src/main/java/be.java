// Counters that SpriteTile.resetWorldState sets to 0.
final class be {
	static int x;
	static int z;
}
