// Counters that SpriteTile.resetWorldState sets to 0.
final class ca {
	static int g;
	static int l;
	static int m;
	static int r;
}
