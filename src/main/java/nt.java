// Counters that SpriteTile.resetWorldState sets to 0.
final class nt {
	static int e;
	static int c;
	static int f;
	static int b;
	static int d;
}
