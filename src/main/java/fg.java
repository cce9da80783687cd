// Counters that SpriteTile.resetWorldState sets to 0.
final class fg {
	static int H;
	static int I;
	static int C;
	static int E;
}
