// Counters that SpriteTile.resetWorldState sets to 0.
final class od {
	static int a;
	static int j;
	static int n;
	static int e;
}
