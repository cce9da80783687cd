// Counters that SpriteTile.resetWorldState sets to 0.
final class as {
	static int a;
	static int b;
	static int c;
}
