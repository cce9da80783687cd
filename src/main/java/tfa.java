// Counters that SpriteTile.resetWorldState sets to 0.
final class tfa {
	static int u;
	static int s;
	static int l;
	static int n;
	static int x;
	static int o;
	static int w;
	static int q;
	static int r;
}
