// Counters that SpriteTile.resetWorldState sets to 0.
final class eg {
	static int c;
	static int b;
	static int e;
}
