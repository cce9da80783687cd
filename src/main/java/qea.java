// Counters that SpriteTile.resetWorldState sets to 0.
final class qea {
	static int p;
	static int j;
	static int A;
}
