// Counters that SpriteTile.resetWorldState sets to 0.
final class vt {
	static int a;
	static int g;
	static int j;
	static int f;
	static int d;
	static int e;
	static int c;
	static int b;
}
