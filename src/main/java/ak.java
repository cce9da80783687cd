// Counters that SpriteTile.resetWorldState sets to 0.
final class ak {
	static int C;
	static int y;
	static int J;
	static int G;
	static int P;
	static int I;
	static int O;
	static int K;
	static int F;
	static int v;
	static int D;
}
