// Counters that SpriteTile.resetWorldState sets to 0.
final class vca {
	static int d;
	static int a;
}
