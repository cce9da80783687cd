// Counters that SpriteTile.resetWorldState sets to 0.
final class hba {
	static int j;
	static int g;
}
