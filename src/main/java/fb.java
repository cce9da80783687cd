// Counters that SpriteTile.resetWorldState sets to 0.
final class fb {
	static int H;
	static int J;
	static int G;
}
