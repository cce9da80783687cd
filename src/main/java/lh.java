// Counters that SpriteTile.resetWorldState sets to 0.
final class lh {
	static int o;
	static int p;
	static int q;
}
