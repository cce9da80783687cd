// Counters that SpriteTile.resetWorldState sets to 0.
final class wk {
	static int z;
	static int k;
	static int l;
	static int n;
}
