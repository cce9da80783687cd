// Counters that SpriteTile.resetWorldState sets to 0.
final class bc {
	static int c;
}
