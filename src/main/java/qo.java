// Counters that SpriteTile.resetWorldState sets to 0.
final class qo {
	static int T;
	static int P;
	static int S;
}
