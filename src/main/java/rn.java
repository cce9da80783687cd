// Counters that SpriteTile.resetWorldState sets to 0.
final class rn {
	static int e;
	static int a;
	static int b;
}
