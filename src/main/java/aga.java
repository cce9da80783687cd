// Counters that SpriteTile.resetWorldState sets to 0.
final class aga {
	static int E;
	static int I;
	static int G;
}
