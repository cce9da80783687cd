// Counters that SpriteTile.resetWorldState sets to 0.
final class it {
	static int c;
	static int d;
	static int h;
}
