// Counters that SpriteTile.resetWorldState sets to 0.
final class qp {
	static int H;
	static int E;
	static int D;
	static int G;
	static int F;
	static int I;
	static int C;
}
