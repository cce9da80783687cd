// Counters that SpriteTile.resetWorldState sets to 0.
final class bi {
	static int p;
}
