// Counters that SpriteTile.resetWorldState sets to 0.
final class cs {
	static int r;
	static int t;
	static int m;
	static int s;
	static int n;
	static int v;
}
