// Counters that SpriteTile.resetWorldState sets to 0.
final class qba {
	static int A;
	static int y;
	static int kb;
	static int b;
	static int pb;
	static int rb;
	static int K;
	static int sb;
	static int i;
	static int p;
	static int J;
	static int ub;
	static int L;
}
