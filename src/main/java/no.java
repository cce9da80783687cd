// Counters that SpriteTile.resetWorldState sets to 0.
final class no {
	static int L;
	static int t;
	static int v;
	static int x;
}
