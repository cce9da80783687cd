// Counters that SpriteTile.resetWorldState sets to 0.
final class vs {
	static int a;
	static int c;
}
