// Counters that SpriteTile.resetWorldState sets to 0.
final class oa {
	static int a;
	static int b;
	static int c;
	static int d;
	static int e;
	static int f;
	static int g;
	static int h;
	static int i_2;
	static int j;
	static int l;
	static int m;
}
