// Counters that SpriteTile.resetWorldState sets to 0.
final class lg {
	static int a;
	static int d;
	static int g;
	static int j;
}
