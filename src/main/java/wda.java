// Counters that SpriteTile.resetWorldState sets to 0.
final class wda {
	static int i;
}
