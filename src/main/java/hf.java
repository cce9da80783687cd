// Counters that SpriteTile.resetWorldState sets to 0.
final class hf {
	static int b;
	static int a;
}
