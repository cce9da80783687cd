// Counters that SpriteTile.resetWorldState sets to 0.
final class jr {
	static int o;
	static int n;
	static int q;
}
