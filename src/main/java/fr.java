// Counters that SpriteTile.resetWorldState sets to 0.
final class fr {
	static int h;
	static int g;
}
