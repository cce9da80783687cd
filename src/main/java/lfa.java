// Counters that SpriteTile.resetWorldState sets to 0.
final class lfa {
	static int x;
}
