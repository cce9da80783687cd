// Counters that SpriteTile.resetWorldState sets to 0.
final class eea {
	static int a;
}
