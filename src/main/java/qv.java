// Counters that SpriteTile.resetWorldState sets to 0.
final class qv {
	static int c;
}
