// Counters that SpriteTile.resetWorldState sets to 0.
final class fea {
	static int O;
	static int Q;
	static int P;
}
