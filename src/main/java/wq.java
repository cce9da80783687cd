// Counters that SpriteTile.resetWorldState sets to 0.
final class wq {
	static int a;
	static int c;
	static int e;
	static int g;
	static int j;
	static int k;
	static int m;
	static int o;
	static int t;
}
