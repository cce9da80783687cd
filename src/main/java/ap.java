// Counters that SpriteTile.resetWorldState sets to 0.
final class ap {
	static int g;
	static int h;
}
