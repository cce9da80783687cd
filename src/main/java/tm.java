// Counters that SpriteTile.resetWorldState sets to 0.
final class tm {
	static int o;
	static int n;
	static int i;
	static int m;
	static int b;
	static int g;
}
