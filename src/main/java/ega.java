// Counters that SpriteTile.resetWorldState sets to 0.
final class ega {
	static int j;
	static int l;
}
