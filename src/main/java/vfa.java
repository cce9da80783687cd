// Counters that SpriteTile.resetWorldState sets to 0.
final class vfa {
	static int k;
	static int j;
	static int d;
	static int e;
}
