// Counters that SpriteTile.resetWorldState sets to 0.
final class cca {
	static int b;
}
