// Counters that SpriteTile.resetWorldState sets to 0.
final class pw {
	static int G;
	static int J;
	static int L;
	static int N;
}
