// Counters that SpriteTile.resetWorldState sets to 0.
final class ig {
	static int x;
	static int w;
	static int y;
}
