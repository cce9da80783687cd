// Counters that SpriteTile.resetWorldState sets to 0.
final class hu {
	static int L;
	static int F;
	static int G;
	static int H;
	static int C;
	static int I;
}
