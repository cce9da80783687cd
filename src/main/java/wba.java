// Counters that SpriteTile.resetWorldState sets to 0.
final class wba {
	static int H;
	static int C;
	static int D;
	static int F;
}
