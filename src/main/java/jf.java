// Counters that SpriteTile.resetWorldState sets to 0.
final class jf {
	static int j;
	static int e;
	static int m;
	static int i;
	static int b;
	static int g;
	static int k;
}
