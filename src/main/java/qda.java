// Counters that SpriteTile.resetWorldState sets to 0.
final class qda {
	static int c;
}
