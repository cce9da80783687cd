// Counters that SpriteTile.resetWorldState sets to 0.
final class r {
	static int c;
}
