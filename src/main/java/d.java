// Counters that SpriteTile.resetWorldState sets to 0.
final class d {
	static int b;
	static int d;
}
