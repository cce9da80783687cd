// Counters that SpriteTile.resetWorldState sets to 0.
final class sea {
	static int o;
	static int m;
	static int l;
	static int p;
	static int s;
	static int q;
	static int n;
}
