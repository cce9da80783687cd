// Counters that SpriteTile.resetWorldState sets to 0.
final class gq {
	static int f;
	static int e;
	static int g;
	static int a;
	static int d;
	static int b;
}
