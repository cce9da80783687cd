// Counters that SpriteTile.resetWorldState sets to 0.
final class ot {
	static int e;
}
