// Counters that SpriteTile.resetWorldState sets to 0.
final class tw {
	static int l;
	static int m;
	static int n;
	static int o;
	static int r;
	static int s;
	static int z;
}
