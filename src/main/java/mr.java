// Counters that SpriteTile.resetWorldState sets to 0.
final class mr {
	static int n;
	static int v;
}
