// Counters that SpriteTile.resetWorldState sets to 0.
final class io {
	static int a;
	static int b;
	static int c;
	static int f;
}
