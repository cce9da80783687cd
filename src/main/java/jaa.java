// Counters that SpriteTile.resetWorldState sets to 0.
final class jaa {
	static int D;
	static int I;
	static int F;
	static int E;
}
