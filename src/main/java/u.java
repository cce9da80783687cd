// Counters that SpriteTile.resetWorldState sets to 0.
final class u {
	static int u;
}
