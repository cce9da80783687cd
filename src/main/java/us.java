// Counters that SpriteTile.resetWorldState sets to 0.
final class us {
	static int a;
}
