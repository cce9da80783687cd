// Counters that SpriteTile.resetWorldState sets to 0.
final class df {
	static int l;
	static int m;
	static int c;
	static int k_2;
	static int p;
	static int g;
	static int e;
	static int n;
	static int o;
	static int q;
}
