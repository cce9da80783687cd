// Counters that SpriteTile.resetWorldState sets to 0.
final class jg {
	static int n;
	static int w;
	static int r;
	static int j;
	static int x;
	static int v;
	static int o;
	static int k;
	static int t;
	static int l;
}
