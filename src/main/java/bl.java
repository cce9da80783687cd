// Counters that SpriteTile.resetWorldState sets to 0.
final class bl {
	static int A;
	static int C;
	static int D;
	static int E;
}
