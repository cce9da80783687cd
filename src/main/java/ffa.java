// Counters that SpriteTile.resetWorldState sets to 0.
final class ffa {
	static int j;
	static int k;
	static int l;
}
