// Counters that SpriteTile.resetWorldState sets to 0, and the number of worlds in the list SpriteTile.decodeSettings read.
final class kw {
	static int l;
	static int e;
	static int f;
	static int g;
	static int j;
}
