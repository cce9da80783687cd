// Counters that SpriteTile.resetWorldState sets to 0.
final class oda {
	static int b;
	static int f;
	static int j;
}
