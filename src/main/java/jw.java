// Counters that SpriteTile.resetWorldState sets to 0.
final class jw {
	static int k;
	static int r;
	static int l;
	static int j;
}
