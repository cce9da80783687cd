// Counters that SpriteTile.resetWorldState sets to 0.
final class kq {
	static int D;
	static int N;
	static int L;
	static int I;
	static int P;
	static int C;
}
