// Counters that SpriteTile.resetWorldState sets to 0.
final class jd {
	static int J;
	static int B;
	static int M;
	static int K;
	static int H;
	static int L;
}
