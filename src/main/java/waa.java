// Counters that SpriteTile.resetWorldState sets to 0.
final class waa {
	static int a;
	static int b;
}
