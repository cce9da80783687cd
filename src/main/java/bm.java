// Counters that SpriteTile.resetWorldState sets to 0.
final class bm {
	static int c;
}
