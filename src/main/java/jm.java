// Counters that SpriteTile.resetWorldState sets to 0.
final class jm {
	static int j;
}
