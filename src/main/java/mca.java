// Counters that SpriteTile.resetWorldState sets to 0.
final class mca {
	static int h;
	static int i;
	static int f;
	static int q;
	static int g;
	static int j;
	static int l;
	static int e;
	static int n;
	static int o;
	static int d;
}
