// Counters that SpriteTile.resetWorldState sets to 0.
final class lw {
	static int d;
	static int a;
}
