// Counters that SpriteTile.resetWorldState sets to 0.
final class rd {
	static int A;
	static int w;
	static int v;
}
