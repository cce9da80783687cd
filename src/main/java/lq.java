// Counters that SpriteTile.resetWorldState sets to 0.
final class lq {
	static int e;
	static int j;
	static int g;
	static int h;
	static int c;
	static int a;
	static int k;
}
