// Counters that SpriteTile.resetWorldState sets to 0.
final class hi {
	static int g;
}
