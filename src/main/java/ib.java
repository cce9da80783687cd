// Counters that SpriteTile.resetWorldState sets to 0.
final class ib {
	static int c;
}
