// Counters that SpriteTile.resetWorldState sets to 0.
final class pe {
	static int b;
	static int h;
	static int f;
	static int g;
}
