// Counters that SpriteTile.resetWorldState sets to 0.
final class lba {
	static int l;
	static int m;
	static int n;
	static int o;
	static int p;
	static int q;
	static int r;
	static int u;
	static int v;
	static int x;
}
