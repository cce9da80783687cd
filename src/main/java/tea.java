// Counters that SpriteTile.resetWorldState sets to 0.
final class tea {
	static int d;
}
