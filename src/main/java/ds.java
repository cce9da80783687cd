// Counters that SpriteTile.resetWorldState sets to 0.
final class ds {
	static int b;
	static int i;
	static int w;
	static int e;
	static int h;
	static int a;
	static int d;
	static int y;
	static int l;
}
