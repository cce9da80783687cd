// Counters that SpriteTile.resetWorldState sets to 0.
final class rw {
	static int f;
	static int m;
	static int c;
	static int i;
	static int e;
}
