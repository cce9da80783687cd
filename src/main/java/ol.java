// Counters that SpriteTile.resetWorldState sets to 0.
final class ol {
	static int K;
	static int J;
	static int H;
	static int F;
	static int E;
	static int D;
}
