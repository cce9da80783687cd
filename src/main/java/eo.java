// Counters that SpriteTile.resetWorldState sets to 0.
final class eo {
	static int c;
	static int b;
	static int e;
	static int f;
	static int v;
	static int j;
	static int r;
}
