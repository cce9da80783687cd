// Counters that SpriteTile.resetWorldState sets to 0.
final class ou {
	static int z;
	static int p;
	static int s;
	static int E;
	static int o;
	static int m;
	static int F;
	static int B;
	static int r;
	static int t;
	static int C;
	static int y;
	static int n;
	static int x;
	static int u;
	static int w;
}
