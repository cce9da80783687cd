// Counters that SpriteTile.resetWorldState sets to 0.
final class rq {
	static int rb;
	static int Vb;
	static int Ub;
	static int S;
	static int T;
	static int ac;
	static int ob;
	static int Yb;
	static int qb;
	static int Eb;
	static int Cb;
	static int xb;
	static int gc;
	static int y;
	static int W;
	static int hb;
}
