// Counters that SpriteTile.resetWorldState sets to 0.
final class at {
	static int b;
	static int d;
	static int i;
	static int j;
	static int k_2;
	static int m;
	static int n;
}
