// Counters that SpriteTile.resetWorldState sets to 0.
final class uj {
	static int j;
	static int h;
	static int f;
	static int e;
	static int m;
	static int b;
	static int i;
	static int d;
	static int c;
}
