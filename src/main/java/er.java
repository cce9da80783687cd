// Counters that SpriteTile.resetWorldState sets to 0, and the lowest world id of the list SpriteTile.decodeSettings read.
final class er {
	static int n;
	static int a;
	static int b;
	static int e;
	static int f;
	static int h;
	static int i;
}
