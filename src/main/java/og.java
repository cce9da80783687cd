// Counters that SpriteTile.resetWorldState sets to 0.
final class og {
	static int a;
	static int b;
	static int d;
	static int e;
	static int g;
}
