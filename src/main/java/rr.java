// Counters that SpriteTile.resetWorldState sets to 0.
final class rr {
	static int c;
}
