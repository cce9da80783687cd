// Counters that SpriteTile.resetWorldState sets to 0.
final class mg {
	static int a;
}
