// Counters that SpriteTile.resetWorldState sets to 0.
final class kt {
	static int d;
	static int e;
	static int g;
	static int j;
	static int n;
	static int r;
	static int a;
	static int p;
	static int f;
	static int i;
}
