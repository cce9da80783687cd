// Counters that SpriteTile.resetWorldState sets to 0.
final class maa {
	static int p;
}
