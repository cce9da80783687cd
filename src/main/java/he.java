// Counters that SpriteTile.resetWorldState sets to 0.
final class he {
	static int N;
	static int y;
	static int D;
	static int x;
	static int z;
	static int A;
}
