// Counters that SpriteTile.resetWorldState sets to 0.
final class oba {
	static int c;
	static int b;
}
