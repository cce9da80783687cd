// Counters that SpriteTile.resetWorldState sets to 0.
final class hs {
	static int U;
	static int C;
	static int W;
	static int F;
	static int T;
	static int L;
	static int Y;
	static int I;
	static int Q;
	static int V;
	static int v;
	static int z;
	static int G;
	static int P;
	static int B;
	static int A;
	static int K;
}
