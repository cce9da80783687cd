// Counters that SpriteTile.resetWorldState sets to 0.
final class ks {
	static int L;
	static int J;
	static int M;
	static int B;
	static int H;
	static int F;
}
