// Counters that SpriteTile.resetWorldState sets to 0.
final class qc {
	static int A;
	static int u;
	static int r;
	static int C;
	static int y;
	static int B;
	static int s;
	static int x;
	static int w;
	static int D;
	static int E;
	static int H;
	static int v;
}
