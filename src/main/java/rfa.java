// Counters that SpriteTile.resetWorldState sets to 0.
final class rfa {
	static int f;
	static int d;
	static int n;
	static int r;
	static int h;
	static int i;
	static int e;
	static int l;
	static int w;
	static int t;
	static int v;
	static int m;
	static int j;
	static int k;
}
