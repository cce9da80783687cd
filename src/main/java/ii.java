// Counters that SpriteTile.resetWorldState sets to 0.
final class ii {
	static int E;
}
