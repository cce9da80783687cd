// Counters that SpriteTile.resetWorldState sets to 0.
final class oi {
	static int j;
	static int l;
	static int u;
	static int q;
	static int n;
	static int w;
	static int p;
	static int m;
	static int k;
	static int o;
	static int s;
}
