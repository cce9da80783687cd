// Counters that SpriteTile.resetWorldState sets to 0.
final class ec {
	static int f;
	static int c;
	static int a;
	static int i;
}
