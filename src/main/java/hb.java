// Counters that SpriteTile.resetWorldState sets to 0.
final class hb {
	static int l;
}
