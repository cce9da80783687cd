// Counters that SpriteTile.resetWorldState sets to 0.
final class sm {
	static int f;
	static int g;
	static int j;
	static int r;
	static int s;
	static int u;
	static int v;
}
