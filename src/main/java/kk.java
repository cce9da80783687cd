// Counters that SpriteTile.resetWorldState sets to 0.
final class kk {
	static int d;
	static int n;
	static int a;
	static int p;
	static int g;
	static int k;
}
