// Counters that SpriteTile.resetWorldState sets to 0.
final class fi {
	static int i;
	static int m;
	static int a;
	static int k;
}
