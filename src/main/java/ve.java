// Counters that SpriteTile.resetWorldState sets to 0.
final class ve {
	static int g;
}
