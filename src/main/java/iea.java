// Counters that SpriteTile.resetWorldState sets to 0.
final class iea {
	static int a;
	static int c;
	static int d;
}
