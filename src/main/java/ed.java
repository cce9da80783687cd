// Counters that SpriteTile.resetWorldState sets to 0.
final class ed {
	static int a;
	static int f;
	static int d;
}
