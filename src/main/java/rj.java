// Counters that SpriteTile.resetWorldState sets to 0.
final class rj {
	static int g;
	static int c;
	static int e;
	static int b;
	static int d;
	static int h;
	static int j;
}
