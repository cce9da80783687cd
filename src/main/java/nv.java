// Counters that SpriteTile.resetWorldState sets to 0.
final class nv {
	static int b;
	static int c;
	static int e;
	static int f;
	static int g;
	static int h;
	static int i;
	static int n;
	static int r;
}
