// Counters that SpriteTile.resetWorldState sets to 0.
final class pv {
	static int f;
	static int b;
	static int g;
}
