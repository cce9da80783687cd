// Counters that SpriteTile.resetWorldState sets to 0.
final class aba {
	static int j;
	static int m;
	static int b;
	static int u;
	static int q;
}
