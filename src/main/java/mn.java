// Counters that SpriteTile.resetWorldState sets to 0.
final class mn {
	static int B;
	static int E;
	static int F;
	static int H;
	static int K;
	static int L;
	static int z;
}
