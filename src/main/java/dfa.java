// Counters that SpriteTile.resetWorldState sets to 0.
final class dfa {
	static int K;
	static int J;
	static int I;
	static int B;
	static int E;
	static int F;
}
