// Counters that SpriteTile.resetWorldState sets to 0.
final class or {
	static int a;
}
