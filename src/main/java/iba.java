// Counters that SpriteTile.resetWorldState sets to 0.
final class iba {
	static int g;
	static int j;
	static int b;
	static int i;
	static int c;
	static int h;
}
