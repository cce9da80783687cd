// Counters that SpriteTile.resetWorldState sets to 0.
final class uf {
	static int o;
	static int z;
	static int r;
	static int B;
	static int q;
	static int s;
	static int a;
	static int m;
	static int u;
	static int h;
	static int n;
	static int e;
	static int j;
	static int t;
	static int v;
	static int c;
	static int A;
	static int b;
}
