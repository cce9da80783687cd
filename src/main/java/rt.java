// Counters that SpriteTile.resetWorldState sets to 0.
final class rt {
	static int a;
}
