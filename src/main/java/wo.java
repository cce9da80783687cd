// Counters that SpriteTile.resetWorldState sets to 0.
final class wo {
	static int F;
	static int B;
	static int C;
}
