// Counters that SpriteTile.resetWorldState sets to 0.
final class qaa {
	static int c;
	static int b;
}
