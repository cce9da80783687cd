// Counters that SpriteTile.resetWorldState sets to 0.
final class bb {
	static int j;
	static int n;
	static int q;
	static int v;
}
