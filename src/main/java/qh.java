// Counters that SpriteTile.resetWorldState sets to 0.
final class qh {
	static int I;
	static int F;
	static int H;
	static int D;
}
