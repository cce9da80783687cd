// Counters that SpriteTile.resetWorldState sets to 0.
final class pd {
	static int C;
	static int F;
	static int M;
	static int I;
	static int E;
	static int D;
	static int H;
	static int N;
}
