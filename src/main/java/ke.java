// Counters that SpriteTile.resetWorldState sets to 0.
final class ke {
	static int N;
	static int K;
	static int P;
	static int L;
	static int M;
}
