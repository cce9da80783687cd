// Counters that SpriteTile.resetWorldState sets to 0.
final class wca {
	static int E;
	static int F;
	static int C;
	static int G;
}
