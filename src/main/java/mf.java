// Counters that SpriteTile.resetWorldState sets to 0.
final class mf {
	static int n;
}
