// Counters that SpriteTile.resetWorldState sets to 0.
final class uda {
	static int H;
	static int B;
	static int K;
}
