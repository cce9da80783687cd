// Counters that SpriteTile.resetWorldState sets to 0.
final class vda {
	static int e;
}
