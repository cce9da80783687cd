// Counters that SpriteTile.resetWorldState sets to 0.
final class qt {
	static int S;
	static int Y;
	static int W;
	static int H;
	static int G;
	static int U;
	static int x;
	static int M;
	static int Q;
	static int O;
	static int I;
	static int t;
	static int D;
	static int N;
	static int T;
	static int F;
	static int B;
	static int z;
	static int X;
	static int P;
}
