// Counters that SpriteTile.resetWorldState sets to 0.
final class vb {
	static int j;
	static int i;
	static int n;
	static int e;
	static int b;
	static int g;
	static int h;
}
