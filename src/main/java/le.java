// Counters that SpriteTile.resetWorldState sets to 0.
final class le {
	static int v;
	static int q;
	static int x;
	static int L;
	static int P;
	static int z;
	static int I;
	static int C;
	static int o;
	static int k;
	static int m;
	static int S;
	static int K;
	static int R;
	static int p;
	static int j;
	static int i;
	static int G;
	static int h;
	static int O;
}
