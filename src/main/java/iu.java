// Counters that SpriteTile.resetWorldState sets to 0.
final class iu {
	static int b;
	static int h;
	static int f;
	static int c;
	static int g;
}
