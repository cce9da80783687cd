// Counters that SpriteTile.resetWorldState sets to 0.
final class nba {
	static int B;
	static int D;
	static int F;
	static int G;
	static int H;
	static int I;
	static int J;
	static int K;
	static int L;
	static int M;
	static int N;
	static int O;
	static int P;
	static int Q;
	static int R;
}
