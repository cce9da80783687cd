// Counters that SpriteTile.resetWorldState sets to 0.
final class gl {
	static int b;
	static int d;
	static int e;
	static int g;
	static int i;
	static int j;
	static int k_2;
	static int l;
	static int n;
	static int o;
	static int q;
	static int r;
}
