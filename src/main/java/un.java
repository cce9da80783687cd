// Counters that SpriteTile.resetWorldState sets to 0.
final class un {
	static int b;
	static int n;
	static int l;
	static int k;
	static int j;
}
