// Counters that SpriteTile.resetWorldState sets to 0.
final class mb {
	static int k_2;
	static int n;
	static int p_2;
	static int q_2;
	static int r_2;
	static int w_2;
	static int x;
	static int y;
}
