// Counters that SpriteTile.resetWorldState sets to 0.
final class paa {
	static int a;
	static int c;
	static int f;
}
