// Counters that SpriteTile.resetWorldState sets to 0.
final class vi {
	static int y;
	static int r;
	static int g;
	static int q;
	static int i;
	static int n;
	static int m;
	static int j;
	static int e;
	static int c;
	static int l;
	static int b;
	static int d;
	static int o;
	static int k;
	static int h;
}
