// Counters that SpriteTile.resetWorldState sets to 0.
final class vq {
	static int u;
	static int I;
	static int t;
	static int E;
	static int C;
	static int y;
	static int J;
	static int x;
	static int M;
	static int D;
	static int K;
	static int z;
	static int N;
	static int H;
	static int v;
	static int F;
}
