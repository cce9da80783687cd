// Counters that SpriteTile.resetWorldState sets to 0.
final class ifa {
	static int d;
	static int a;
	static int h;
	static int j;
	static int f;
	static int e;
}
