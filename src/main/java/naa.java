// Counters that SpriteTile.resetWorldState sets to 0.
final class naa {
	static int k;
	static int a;
}
