// Counters that SpriteTile.resetWorldState sets to 0.
final class qca {
	static int d;
	static int f;
	static int e;
}
