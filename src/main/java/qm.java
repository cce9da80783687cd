// Counters that SpriteTile.resetWorldState sets to 0.
final class qm {
	static int E;
	static int G;
	static int v;
	static int u;
	static int H;
	static int C;
	static int m;
	static int o;
	static int M;
	static int s;
	static int w;
	static int A;
	static int I;
	static int z;
	static int n;
	static int F;
	static int D;
}
