// Counters that SpriteTile.resetWorldState sets to 0.
final class ln {
	static int d;
	static int e;
	static int f;
	static int k;
	static int m;
}
