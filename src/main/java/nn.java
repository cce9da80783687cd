// Counters that SpriteTile.resetWorldState sets to 0.
final class nn {
	static int b;
	static int a;
}
