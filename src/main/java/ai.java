// Counters that SpriteTile.resetWorldState sets to 0.
final class ai {
	static int e;
	static int g;
	static int b;
	static int h;
	static int c;
	static int f;
}
