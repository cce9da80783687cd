// Counters that SpriteTile.resetWorldState sets to 0.
final class tn {
	static int e;
	static int c;
	static int g;
	static int b;
}
