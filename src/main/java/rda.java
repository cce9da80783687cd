// Counters that SpriteTile.resetWorldState sets to 0.
final class rda {
	static int u;
	static int p;
	static int s;
}
