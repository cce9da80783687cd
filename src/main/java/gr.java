// Counters that SpriteTile.resetWorldState sets to 0.
final class gr {
	static int s;
	static int g;
	static int m;
	static int x;
	static int q;
	static int h;
	static int C;
	static int y;
	static int k;
	static int c;
	static int t;
	static int a;
	static int w;
	static int p;
	static int v;
	static int l;
	static int A;
	static int n;
}
