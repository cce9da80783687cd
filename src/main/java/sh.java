// Counters that SpriteTile.resetWorldState sets to 0.
final class sh {
	static int c;
	static int e;
	static int l;
}
