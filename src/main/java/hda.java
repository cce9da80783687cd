// Counters that SpriteTile.resetWorldState sets to 0.
final class hda {
	static int c;
}
