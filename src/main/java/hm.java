// Counters that SpriteTile.resetWorldState sets to 0.
final class hm {
	static int p;
	static int z;
	static int w;
	static int r;
	static int x;
	static int v;
}
