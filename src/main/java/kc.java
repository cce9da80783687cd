// Counters that SpriteTile.resetWorldState sets to 0.
final class kc {
	static int q;
	static int v;
	static int y;
	static int u;
	static int m;
	static int n;
	static int l;
	static int r;
	static int x;
	static int s;
	static int p;
}
