// Counters that SpriteTile.resetWorldState sets to 0.
final class vl {
	static int c;
	static int b;
	static int e;
	static int h;
	static int f;
}
