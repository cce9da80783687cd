// Counters that SpriteTile.resetWorldState sets to 0.
final class fa {
	static int b;
	static int e;
	static int c;
}
