// Counters that SpriteTile.resetWorldState sets to 0.
final class wn {
	static int J;
	static int L;
	static int K;
	static int N;
}
