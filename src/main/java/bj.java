// Counters that SpriteTile.resetWorldState sets to 0.
final class bj {
	static int u;
	static int w;
}
