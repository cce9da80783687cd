// Counters that SpriteTile.resetWorldState sets to 0.
final class tg {
	static int n;
	static int o;
	static int l;
	static int r;
	static int m;
	static int q;
	static int p;
}
