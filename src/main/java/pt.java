// Counters that SpriteTile.resetWorldState sets to 0.
final class pt {
	static int n;
}
