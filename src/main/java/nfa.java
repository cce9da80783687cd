// Counters that SpriteTile.resetWorldState sets to 0.
final class nfa {
	static int e;
}
