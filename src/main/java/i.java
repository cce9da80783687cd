// Counters that SpriteTile.resetWorldState sets to 0.
final class i {
	static int k;
	static int l;
	static int m;
}
