// Counters that SpriteTile.resetWorldState sets to 0.
final class fba {
	static int c;
	static int e;
	static int m;
	static int n;
}
