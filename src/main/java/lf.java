// Counters that SpriteTile.resetWorldState sets to 0.
final class lf {
	static int f;
	static int g;
	static int a;
}
