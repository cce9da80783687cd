// Counters that SpriteTile.resetWorldState sets to 0.
final class gv {
	static int E;
	static int F;
	static int B;
	static int C;
	static int H;
	static int J;
	static int L;
}
