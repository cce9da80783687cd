// Counters that SpriteTile.resetWorldState sets to 0.
final class daa {
	static int B;
}
