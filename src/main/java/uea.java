// Counters that SpriteTile.resetWorldState sets to 0.
final class uea {
	static int b;
	static int g;
	static int h;
	static int i;
}
