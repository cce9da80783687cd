// Counters that SpriteTile.resetWorldState sets to 0.
final class ef {
	static int a;
	static int b;
	static int f;
}
