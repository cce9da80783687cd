// Counters that SpriteTile.resetWorldState sets to 0.
final class em {
	static int e;
	static int b;
	static int a;
	static int d;
}
