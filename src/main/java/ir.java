// Counters that SpriteTile.resetWorldState sets to 0.
final class ir {
	static int G;
	static int F;
	static int M;
	static int L;
	static int K;
	static int H;
	static int E;
	static int I;
	static int D;
}
