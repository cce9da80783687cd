// Counters that SpriteTile.resetWorldState sets to 0.
final class fl {
	static int k;
	static int t;
	static int d;
	static int g;
	static int i;
	static int h_2;
	static int r;
	static int p;
	static int c;
	static int m;
	static int a;
	static int e;
	static int l;
	static int q;
	static int j;
}
