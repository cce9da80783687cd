// Counters that SpriteTile.resetWorldState sets to 0.
final class tda {
	static int d;
}
