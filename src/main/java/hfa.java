// Counters that SpriteTile.resetWorldState sets to 0.
final class hfa {
	static int m;
	static int p;
	static int l;
	static int w;
	static int n;
}
