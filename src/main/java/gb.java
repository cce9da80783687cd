// Counters that SpriteTile.resetWorldState sets to 0.
final class gb {
	static int w;
	static int A;
	static int x;
	static int D;
	static int N;
	static int H;
	static int k;
	static int K;
	static int L;
	static int i;
	static int B;
	static int u;
	static int q;
	static int J;
	static int E;
	static int f;
	static int c;
	static int z;
	static int F;
	static int g;
	static int n;
}
