// Counters that SpriteTile.resetWorldState sets to 0.
final class fe {
	static int a;
	static int d;
	static int m;
	static int n;
	static int b;
	static int o;
	static int c;
	static int g;
	static int j;
}
