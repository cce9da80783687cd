// Counters that SpriteTile.resetWorldState sets to 0.
final class pj {
	static int h;
	static int e;
	static int d;
	static int g;
}
