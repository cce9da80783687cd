// Counters that SpriteTile.resetWorldState sets to 0.
final class tb {
	static int o;
	static int p;
	static int k;
	static int t;
	static int u;
	static int v;
	static int s;
	static int n;
	static int m;
}
