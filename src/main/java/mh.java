// Counters that SpriteTile.resetWorldState sets to 0.
final class mh {
	static int d;
	static int b;
}
