// Counters that SpriteTile.resetWorldState sets to 0.
final class wj {
	static int P;
	static int F;
	static int N;
	static int C;
	static int B;
}
