// Counters that SpriteTile.resetWorldState sets to 0.
final class vf {
	static int F;
	static int D;
	static int J;
}
