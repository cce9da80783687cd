// Counters that SpriteTile.resetWorldState sets to 0.
final class op {
	static int C;
	static int E;
	static int H;
	static int I;
	static int M;
}
