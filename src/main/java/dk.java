// Counters that SpriteTile.resetWorldState sets to 0.
final class dk {
	static int a;
	static int d;
	static int c;
}
