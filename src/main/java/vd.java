// Counters that SpriteTile.resetWorldState sets to 0.
final class vd {
	static int F;
	static int C;
	static int E;
	static int D;
}
