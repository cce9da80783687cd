// Counters that SpriteTile.resetWorldState sets to 0.
final class lp {
	static int e;
	static int g;
	static int h;
	static int i;
}
