// Counters that SpriteTile.resetWorldState sets to 0.
final class fd {
	static int a;
	static int c;
}
