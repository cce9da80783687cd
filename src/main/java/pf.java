// Counters that SpriteTile.resetWorldState sets to 0.
final class pf {
	static int J;
	static int M;
}
