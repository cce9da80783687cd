// Counters that SpriteTile.resetWorldState sets to 0.
final class ta {
	static int f;
	static int c;
	static int q;
	static int g;
	static int l;
	static int i;
	static int e;
	static int j;
	static int v;
	static int m;
	static int w;
	static int d;
	static int a;
	static int h;
	static int r;
	static int b;
	static int n;
	static int p;
}
