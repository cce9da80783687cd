// Counters that SpriteTile.resetWorldState sets to 0.
final class wp {
	static int c;
	static int a;
	static int b;
}
