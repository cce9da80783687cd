// Counters that SpriteTile.resetWorldState sets to 0.
final class ij {
	static int g;
	static int e;
}
