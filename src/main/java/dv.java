// Counters that SpriteTile.resetWorldState sets to 0.
final class dv {
	static int X;
}
