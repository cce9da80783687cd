// Counters that SpriteTile.resetWorldState sets to 0.
final class fda {
	static int f;
	static int j;
	static int c;
	static int b;
	static int g;
	static int e;
}
