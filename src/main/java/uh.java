// Counters that SpriteTile.resetWorldState sets to 0.
final class uh {
	static int A;
	static int z;
	static int H;
	static int I;
	static int F;
}
