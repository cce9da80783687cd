// Counters that SpriteTile.resetWorldState sets to 0.
final class w {
	static int w;
}
