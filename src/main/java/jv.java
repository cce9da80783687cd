// Counters that SpriteTile.resetWorldState sets to 0.
final class jv {
	static int f;
	static int c;
}
