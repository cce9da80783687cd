// Counters that SpriteTile.resetWorldState sets to 0.
final class bw {
	static int c;
}
