// Counters that SpriteTile.resetWorldState sets to 0.
final class hv {
	static int b;
	static int a;
}
