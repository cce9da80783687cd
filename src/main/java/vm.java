// Counters that SpriteTile.resetWorldState sets to 0.
final class vm {
	static int z;
	static int u_2;
	static int r_2;
	static int o_2;
	static int j;
	static int q;
	static int y;
	static int t;
	static int w;
	static int k;
	static int x;
}
