// Counters that SpriteTile.resetWorldState sets to 0.
final class lc {
	static int v;
	static int c;
	static int t;
	static int h;
	static int f;
	static int e;
	static int w;
	static int o;
	static int b;
	static int i;
	static int y;
	static int r;
	static int d;
}
