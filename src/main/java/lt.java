// Counters that SpriteTile.resetWorldState sets to 0.
final class lt {
	static int p;
	static int h;
	static int m;
}
