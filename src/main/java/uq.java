// Counters that SpriteTile.resetWorldState sets to 0.
final class uq {
	static int n;
}
