// Counters that SpriteTile.resetWorldState sets to 0.
final class cn {
	static int v;
	static int z;
}
