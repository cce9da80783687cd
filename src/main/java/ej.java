// Counters that SpriteTile.resetWorldState sets to 0.
final class ej {
	static int a;
	static int c;
}
