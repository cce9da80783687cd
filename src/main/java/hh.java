// Counters that SpriteTile.resetWorldState sets to 0.
final class hh {
	static int a;
	static int f;
	static int e;
	static int b;
	static int h;
	static int c;
	static int k;
	static int d;
}
