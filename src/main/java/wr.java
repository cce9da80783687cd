// Counters that SpriteTile.resetWorldState sets to 0.
final class wr {
	static int v;
	static int m;
	static int l;
	static int a;
	static int w;
	static int b;
}
