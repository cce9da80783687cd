// Counters that SpriteTile.resetWorldState sets to 0.
final class ut {
	static int f;
	static int e;
	static int a;
	static int b;
	static int d;
}
