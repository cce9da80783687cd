// Counters that SpriteTile.resetWorldState sets to 0.
final class dr {
	static int j;
	static int s;
	static int z;
	static int k;
	static int q;
	static int c;
	static int e;
	static int b;
	static int m;
	static int t;
	static int l;
}
