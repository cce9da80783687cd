// Counters that SpriteTile.resetWorldState sets to 0.
final class ok {
	static int a;
	static int b;
	static int d;
	static int e;
}
