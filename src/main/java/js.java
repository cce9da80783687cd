// Counters that SpriteTile.resetWorldState sets to 0.
final class js {
	static int a;
	static int c;
	static int b;
}
