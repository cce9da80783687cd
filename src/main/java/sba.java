// Counters that SpriteTile.resetWorldState sets to 0.
final class sba {
	static int f;
}
