// Counters that SpriteTile.resetWorldState sets to 0.
final class ni {
	static int n;
	static int q;
	static int p;
}
