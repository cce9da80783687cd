// Counters that SpriteTile.resetWorldState sets to 0.
final class hg {
	static int p;
	static int m;
	static int v;
	static int o;
	static int s;
	static int y;
	static int k;
	static int t;
	static int A;
}
