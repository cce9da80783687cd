// Counters that SpriteTile.resetWorldState sets to 0.
final class aea {
	static int l;
	static int m;
	static int i;
	static int k;
	static int d;
	static int j;
	static int g;
}
