// Counters that SpriteTile.resetWorldState sets to 0.
final class up {
	static int c;
	static int d;
}
