// Counters that SpriteTile.resetWorldState sets to 0.
final class na {
	static int j;
	static int g;
	static int m;
	static int q;
	static int d;
	static int l;
}
