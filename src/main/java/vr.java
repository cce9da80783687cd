// Counters that SpriteTile.resetWorldState sets to 0.
final class vr {
	static int A;
	static int B;
	static int C;
	static int D;
	static int E;
	static int v;
	static int w_2;
	static int x;
	static int y;
	static int z;
}
