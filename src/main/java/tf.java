// Counters that SpriteTile.resetWorldState sets to 0.
final class tf {
	static int l;
	static int n;
	static int p;
	static int r_2;
}
