// Counters that SpriteTile.resetWorldState sets to 0.
final class ft {
	static int b;
	static int h;
	static int a;
	static int e;
}
