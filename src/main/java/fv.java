// Counters that SpriteTile.resetWorldState sets to 0.
final class fv {
	static int B;
	static int A;
	static int w;
	static int H;
	static int y;
	static int E;
	static int D;
	static int I;
}
