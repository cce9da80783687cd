// Counters that SpriteTile.resetWorldState sets to 0.
final class afa {
	static int e;
}
