// Counters that SpriteTile.resetWorldState sets to 0.
final class pp {
	static int b;
	static int h;
	static int i;
}
