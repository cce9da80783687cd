// Counters that SpriteTile.resetWorldState sets to 0.
final class ll {
	static int b;
	static int c;
	static int a;
}
