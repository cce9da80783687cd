// Counters that SpriteTile.resetWorldState sets to 0.
final class ie {
	static int C;
	static int F;
}
