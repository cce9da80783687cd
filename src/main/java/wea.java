// Counters that SpriteTile.resetWorldState sets to 0.
final class wea {
	static int N;
	static int L;
	static int M;
	static int F;
	static int K;
	static int C;
}
