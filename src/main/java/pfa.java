// Counters that SpriteTile.resetWorldState sets to 0.
final class pfa {
	static int w;
	static int L;
	static int v;
	static int C;
	static int A;
	static int K;
	static int E;
	static int J;
	static int H;
	static int I;
	static int M;
	static int x;
	static int G;
}
