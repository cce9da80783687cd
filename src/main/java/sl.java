// Counters that SpriteTile.resetWorldState sets to 0.
final class sl {
	static int d;
	static int o;
	static int x;
	static int l;
	static int u;
	static int i;
	static int v;
	static int a;
	static int h;
	static int p;
	static int c;
	static int r;
	static int e;
	static int b;
	static int j;
	static int n;
	static int m;
	static int t;
	static int f;
}
