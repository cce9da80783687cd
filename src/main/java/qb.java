// Counters that SpriteTile.resetWorldState sets to 0.
final class qb {
	static int g;
	static int m;
	static int h;
	static int e;
	static int d;
	static int k;
	static int i;
	static int c;
	static int s;
	static int l;
	static int n;
}
