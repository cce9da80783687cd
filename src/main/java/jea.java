// Counters that SpriteTile.resetWorldState sets to 0.
final class jea {
	static int e;
	static int g;
	static int d;
	static int h;
	static int c;
}
