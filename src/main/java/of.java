// Counters that SpriteTile.resetWorldState sets to 0.
final class of {
	static int A;
	static int C;
	static int D;
	static int v;
	static int w;
	static int y;
	static int z;
}
