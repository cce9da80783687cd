// Counters that SpriteTile.resetWorldState sets to 0.
final class ba {
	static int a;
	static int b;
	static int d_2;
	static int e;
	static int g;
	static int h;
	static int k;
	static int l_2;
	static int n;
}
