// Counters that SpriteTile.resetWorldState sets to 0.
final class hc {
	static int h;
	static int p_2;
}
