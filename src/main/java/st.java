// Counters that SpriteTile.resetWorldState sets to 0.
final class st {
	static int D;
	static int I;
	static int C;
	static int F;
	static int G;
}
