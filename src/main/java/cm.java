// Counters that SpriteTile.resetWorldState sets to 0.
final class cm {
	static int f;
}
