// Counters that SpriteTile.resetWorldState sets to 0.
final class af {
	static int g;
}
