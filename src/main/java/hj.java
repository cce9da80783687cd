// Counters that SpriteTile.resetWorldState sets to 0.
final class hj {
	static int s;
	static int j;
	static int v;
	static int k;
	static int n;
	static int x;
	static int r;
	static int o;
	static int t;
}
