// Counters that SpriteTile.resetWorldState sets to 0.
final class in {
	static int m;
	static int n;
	static int o;
	static int p;
	static int r;
	static int t;
	static int x;
	static int y;
	static int z;
}
