// Counters that SpriteTile.resetWorldState sets to 0.
final class ur {
	static int g;
	static int c;
	static int b;
	static int d;
}
