// Counters that SpriteTile.resetWorldState sets to 0, and the state it resets.
final class gj {
	static boolean C;
	static int a;
	static int c;
	static int f;
	static int p;
	static int q;
}
