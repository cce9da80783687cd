// Counters that SpriteTile.resetWorldState sets to 0.
final class dca {
	static int l;
	static int q;
	static int m;
	static int s;
	static int n;
}
