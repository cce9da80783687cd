// Counters that SpriteTile.resetWorldState sets to 0.
final class bg {
	static int e;
	static int j;
	static int n;
	static int o;
	static int u;
}
