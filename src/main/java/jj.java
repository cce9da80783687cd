// Counters that SpriteTile.resetWorldState sets to 0.
final class jj {
	static int d;
	static int c;
	static int f;
}
