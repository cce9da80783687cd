// Counters that SpriteTile.resetWorldState sets to 0.
final class ah {
	static int e;
	static int f;
}
