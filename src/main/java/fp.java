// Counters that SpriteTile.resetWorldState sets to 0.
final class fp {
	static int x;
	static int u;
	static int A;
	static int y;
	static int l;
	static int s;
	static int t;
	static int o;
	static int q;
	static int n;
}
