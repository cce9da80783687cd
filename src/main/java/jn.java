// Counters that SpriteTile.resetWorldState sets to 0.
final class jn {
	static int f;
	static int i_2;
	static int b;
	static int c;
}
