// Counters that SpriteTile.resetWorldState sets to 0.
final class mk {
	static int H;
	static int E;
	static int C;
	static int B;
	static int G;
}
