// Counters that SpriteTile.resetWorldState sets to 0.
final class pc {
	static int c;
	static int g;
}
