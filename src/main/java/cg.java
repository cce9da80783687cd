// Counters that SpriteTile.resetWorldState sets to 0.
final class cg {
	static int d;
}
