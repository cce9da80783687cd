// Counters that SpriteTile.resetWorldState sets to 0.
final class cj {
	static int s;
	static int m;
	static int p_2;
	static int o;
	static int l;
	static int u;
	static int r;
}
