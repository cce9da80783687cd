// Counters that SpriteTile.resetWorldState sets to 0.
final class ps {
	static int b;
	static int d;
	static int a;
}
