// Counters that SpriteTile.resetWorldState sets to 0.
final class ei {
	static int C;
	static int G;
	static int I;
	static int E;
}
