// Counters that SpriteTile.resetWorldState sets to 0.
final class ms {
	static int B;
	static int E;
	static int H;
	static int F;
}
