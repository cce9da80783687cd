// Counters that SpriteTile.resetWorldState sets to 0.
final class mp {
	static int a;
	static int d;
	static int e;
	static int k;
	static int l;
	static int n;
}
