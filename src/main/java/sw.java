// Counters that SpriteTile.resetWorldState sets to 0.
final class sw {
	static int d;
	static int f;
}
