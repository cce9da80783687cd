// Counters that SpriteTile.resetWorldState sets to 0.
final class dm {
	static int d;
	static int k;
	static int l;
	static int i;
	static int c;
	static int j;
}
