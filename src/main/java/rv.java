// Counters that SpriteTile.resetWorldState sets to 0.
final class rv {
	static int a;
	static int c;
	static int j;
	static int m;
	static int p;
	static int q;
	static int r;
	static int t;
}
