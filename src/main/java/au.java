// Counters that SpriteTile.resetWorldState sets to 0.
final class au {
	static int c;
	static int e;
	static int a;
	static int h;
}
