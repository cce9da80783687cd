// Counters that SpriteTile.resetWorldState sets to 0.
final class ri {
	static int I;
	static int J;
	static int G;
	static int E;
	static int P;
	static int R;
	static int O;
}
