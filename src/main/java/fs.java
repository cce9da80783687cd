// Counters that SpriteTile.resetWorldState sets to 0.
final class fs {
	static int h;
	static int pb;
	static int wb;
	static int V;
	static int f;
	static int N;
	static int eb;
	static int kb;
	static int E;
	static int mb;
	static int j;
	static int C;
	static int y;
	static int X;
	static int e;
	static int ib;
	static int zb;
	static int L;
	static int z;
	static int D;
}
