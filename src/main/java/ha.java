// Counters that SpriteTile.resetWorldState sets to 0.
final class ha {
	static int H;
	static int n;
	static int P;
	static int F;
	static int m;
}
