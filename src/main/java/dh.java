// Counters that SpriteTile.resetWorldState sets to 0.
final class dh {
	static int e;
	static int a;
	static int c;
	static int h;
	static int b;
	static int j;
}
