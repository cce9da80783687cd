// Counters that SpriteTile.resetWorldState sets to 0.
final class bfa {
	static int m;
	static int e;
	static int l;
	static int a;
	static int i;
}
