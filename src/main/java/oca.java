// Counters that SpriteTile.resetWorldState sets to 0.
final class oca {
	static int B;
	static int L;
	static int F;
	static int I;
	static int M;
	static int J;
	static int D;
}
