// Counters that SpriteTile.resetWorldState sets to 0.
final class cb {
	static int a;
	static int d;
	static int e;
	static int h;
}
