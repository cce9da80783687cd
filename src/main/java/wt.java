// Counters that SpriteTile.resetWorldState sets to 0.
final class wt {
	static int f;
	static int d;
	static int c;
	static int b;
	static int e;
}
