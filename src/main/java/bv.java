// Counters that SpriteTile.resetWorldState sets to 0.
final class bv {
	static int l;
	static int j;
	static int m;
	static int n;
}
