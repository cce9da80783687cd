// Counters that SpriteTile.resetWorldState sets to 0.
final class lo {
	static int D;
	static int m;
	static int s;
	static int t;
	static int y;
}
