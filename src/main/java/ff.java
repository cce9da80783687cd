// Counters that SpriteTile.resetWorldState sets to 0.
final class ff {
	static int b;
	static int c;
	static int a;
	static int e;
}
