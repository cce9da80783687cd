// Counters that SpriteTile.resetWorldState sets to 0.
final class pn {
	static int h;
	static int j;
	static int g;
	static int a;
	static int m;
	static int d;
	static int b;
	static int c;
	static int f;
}
