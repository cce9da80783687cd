// Counters that SpriteTile.resetWorldState sets to 0.
final class en {
	static int a;
}
