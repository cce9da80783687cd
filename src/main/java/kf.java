// Counters that SpriteTile.resetWorldState sets to 0.
final class kf {
	static int b;
	static int e;
	static int a;
	static int g;
	static int d;
	static int c;
}
