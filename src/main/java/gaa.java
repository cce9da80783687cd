// Counters that SpriteTile.resetWorldState sets to 0.
final class gaa {
	static int c_2;
	static int e;
	static int i;
	static int j;
	static int g;
	static int d;
	static int b;
}
