// Counters that SpriteTile.resetWorldState sets to 0.
final class iv {
	static int K;
	static int L;
	static int M;
	static int J;
	static int C;
	static int F;
	static int I;
	static int N;
	static int H;
}
