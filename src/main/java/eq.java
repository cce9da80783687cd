// Counters that SpriteTile.resetWorldState sets to 0.
final class eq {
	static int s;
	static int v;
	static int p;
	static int w;
	static int u;
	static int y;
	static int o;
	static int n;
	static int x;
}
