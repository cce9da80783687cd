// Counters that SpriteTile.resetWorldState sets to 0.
final class oh {
	static int j;
	static int f;
	static int c;
	static int a;
	static int b;
	static int g;
	static int h;
}
