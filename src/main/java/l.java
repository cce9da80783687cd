// Counters that SpriteTile.resetWorldState sets to 0.
final class l {
	static int j;
	static int k;
	static int l;
	static int m;
}
