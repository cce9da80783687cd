// Counters that SpriteTile.resetWorldState sets to 0.
final class gt {
	static int l;
	static int i;
	static int n;
}
