// Counters that SpriteTile.resetWorldState sets to 0.
final class iq {
	static int f;
	static int h;
	static int g;
	static int c;
}
