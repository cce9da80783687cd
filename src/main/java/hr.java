// Counters that SpriteTile.resetWorldState sets to 0.
final class hr {
	static int G;
	static int E;
	static int C;
}
