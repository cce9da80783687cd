// Counters that SpriteTile.resetWorldState sets to 0.
final class ue {
	static int c;
	static int a;
}
