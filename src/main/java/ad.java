// Counters that SpriteTile.resetWorldState sets to 0.
final class ad {
	static int o;
	static int d;
	static int a;
	static int c;
	static int r;
}
