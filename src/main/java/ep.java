// Counters that SpriteTile.resetWorldState sets to 0.
final class ep {
	static int m;
	static int q;
	static int a;
	static int j;
	static int o;
	static int i;
	static int w;
}
