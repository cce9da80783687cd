// Counters that SpriteTile.resetWorldState sets to 0.
final class pl {
	static int w;
}
