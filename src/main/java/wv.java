// Counters that SpriteTile.resetWorldState sets to 0.
final class wv {
	static int z;
	static int x;
	static int v;
	static int C;
	static int E;
}
