// Counters that SpriteTile.resetWorldState sets to 0.
final class cw {
	static int q;
	static int s;
	static int t;
	static int v;
	static int x;
	static int y;
	static int z;
}
