// Counters that SpriteTile.resetWorldState sets to 0.
final class eba {
	static int e;
	static int j;
	static int k;
	static int c_2;
	static int h;
	static int b;
	static int s;
}
