// Counters that SpriteTile.resetWorldState sets to 0.
final class efa {
	static int p;
	static int r;
}
