// Counters that SpriteTile.resetWorldState sets to 0.
final class om {
	static int e;
	static int a;
}
