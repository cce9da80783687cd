// Counters that SpriteTile.resetWorldState sets to 0.
final class ee {
	static int a;
	static int b;
}
