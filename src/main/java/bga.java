// Counters that SpriteTile.resetWorldState sets to 0.
final class bga {
	static int n;
	static int b;
	static int k;
	static int l;
	static int c;
	static int e;
	static int g;
	static int a;
}
