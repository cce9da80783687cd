// Counters that SpriteTile.resetWorldState sets to 0.
final class lb {
	static int a;
	static int d;
	static int F;
	static int g;
	static int M;
	static int r;
	static int u;
	static int v;
	static int x;
}
