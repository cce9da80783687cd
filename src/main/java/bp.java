// Counters that SpriteTile.resetWorldState sets to 0.
final class bp {
	static int G;
	static int C;
}
