// Counters that SpriteTile.resetWorldState sets to 0.
final class faa {
	static int a;
}
