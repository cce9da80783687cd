// Counters that SpriteTile.resetWorldState sets to 0.
final class vg {
	static int a;
	static int d;
}
