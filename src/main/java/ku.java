// Counters that SpriteTile.resetWorldState sets to 0.
final class ku {
	static int h;
	static int g;
	static int q;
	static int p;
	static int u;
	static int a;
	static int k;
	static int d;
}
