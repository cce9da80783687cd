// Counters that SpriteTile.resetWorldState sets to 0.
final class rf {
	static int P;
	static int u;
	static int L;
	static int R;
	static int ab;
	static int e;
	static int x;
	static int F;
	static int z;
	static int w;
	static int I;
	static int bb;
	static int j;
	static int k;
	static int W;
	static int D;
	static int J;
	static int t;
}
