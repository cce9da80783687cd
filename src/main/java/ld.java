// Counters that SpriteTile.resetWorldState sets to 0.
final class ld {
	static int c;
	static int f;
	static int e;
	static int b;
	static int i;
}
