// Counters that SpriteTile.resetWorldState sets to 0.
final class wl {
	static int f;
	static int j;
	static int a;
	static int h;
	static int d;
	static int b;
	static int e;
	static int i;
	static int k;
}
