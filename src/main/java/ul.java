// Counters that SpriteTile.resetWorldState sets to 0.
final class ul {
	static int e;
	static int l;
}
