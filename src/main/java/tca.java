// Counters that SpriteTile.resetWorldState sets to 0.
final class tca {
	static int B;
	static int G;
	static int L;
	static int F;
	static int M;
	static int I;
	static int E;
	static int K;
}
