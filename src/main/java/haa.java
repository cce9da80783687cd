// Counters that SpriteTile.resetWorldState sets to 0.
final class haa {
	static int Y;
	static int lb;
	static int kb;
	static int hb;
}
