// Counters that SpriteTile.resetWorldState sets to 0.
final class oq {
	static int b;
	static int a;
	static int e;
	static int c;
}
