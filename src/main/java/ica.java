// Counters that SpriteTile.resetWorldState sets to 0.
final class ica {
	static int G;
	static int K;
	static int B;
	static int D;
	static int I;
}
