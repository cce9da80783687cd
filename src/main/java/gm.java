// Counters that SpriteTile.resetWorldState sets to 0.
final class gm {
	static int A;
	static int v;
	static int j;
	static int q;
	static int w;
	static int k;
	static int i;
	static int n;
	static int f;
	static int b;
	static int m;
	static int y;
	static int o;
	static int u;
	static int d;
	static int p;
}
