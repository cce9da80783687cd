// Counters that SpriteTile.resetWorldState sets to 0.
final class os {
	static int z;
}
