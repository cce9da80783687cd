// Counters that SpriteTile.resetWorldState sets to 0.
final class to {
	static int c;
	static int g;
	static int h;
	static int i;
	static int j;
	static int l;
	static int m;
	static int q;
	static int r;
	static int u;
	static int v;
	static int y;
}
