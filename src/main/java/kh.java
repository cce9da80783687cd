// Counters that SpriteTile.resetWorldState sets to 0.
final class kh {
	static int c;
	static int k;
	static int p;
	static int l;
}
