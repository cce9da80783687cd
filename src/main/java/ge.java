// Counters that SpriteTile.resetWorldState sets to 0.
final class ge {
	static int l;
}
