// Counters that SpriteTile.resetWorldState sets to 0.
final class qf {
	static int A;
	static int G;
	static int y;
	static int F;
	static int D;
	static int I;
	static int K;
	static int w;
	static int x;
	static int M;
	static int B;
	static int J;
	static int H;
	static int C;
	static int E;
	static int L;
}
