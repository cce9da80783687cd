// Counters that SpriteTile.resetWorldState sets to 0.
final class qfa {
	static int d;
}
