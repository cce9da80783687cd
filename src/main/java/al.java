// Counters that SpriteTile.resetWorldState sets to 0.
final class al {
	static int v;
	static int G;
	static int z;
	static int u;
	static int r;
	static int q;
	static int E;
	static int B;
	static int C;
	static int x;
}
