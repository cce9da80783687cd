// Counters that SpriteTile.resetWorldState sets to 0.
final class eda {
	static int F;
	static int v;
	static int M;
	static int p;
	static int L;
	static int O;
	static int N;
	static int S;
	static int t;
	static int o;
	static int s;
	static int x;
	static int A;
	static int r;
	static int u;
	static int q;
	static int y;
	static int w;
	static int Q;
}
