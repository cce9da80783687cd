// Counters that SpriteTile.resetWorldState sets to 0.
final class raa {
	static int k;
	static int n;
	static int c;
}
