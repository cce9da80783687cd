// Counters that SpriteTile.resetWorldState sets to 0.
final class ao {
	static int G;
	static int F;
	static int I;
}
