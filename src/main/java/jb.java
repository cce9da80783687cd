// Counters that SpriteTile.resetWorldState sets to 0.
final class jb {
	static int r;
	static int q;
	static int o;
	static int n;
}
