// Counters that SpriteTile.resetWorldState sets to 0.
final class sk {
	static int c;
	static int b;
	static int g;
	static int a;
	static int i;
	static int f;
	static int d;
}
