// Counters that SpriteTile.resetWorldState sets to 0.
final class ka {
	static int h;
	static int l;
}
