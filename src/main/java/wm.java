// Counters that SpriteTile.resetWorldState sets to 0.
final class wm {
	static int g;
	static int b;
	static int a;
	static int d;
	static int j;
}
