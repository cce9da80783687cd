// Counters that SpriteTile.resetWorldState sets to 0.
final class rea {
	static int i;
	static int c;
	static int o;
	static int n;
}
