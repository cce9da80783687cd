// Counters that SpriteTile.resetWorldState sets to 0.
final class an {
	static int E;
	static int H;
}
