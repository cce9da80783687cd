// Counters that SpriteTile.resetWorldState sets to 0.
final class wg {
	static int a;
	static int c;
	static int b;
	static int f;
	static int j;
}
