// Counters that SpriteTile.resetWorldState sets to 0.
final class kfa {
	static int f;
}
