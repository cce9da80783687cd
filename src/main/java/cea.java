// Counters that SpriteTile.resetWorldState sets to 0.
final class cea {
	static int d;
}
