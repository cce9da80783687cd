// Counters that SpriteTile.resetWorldState sets to 0.
final class pca {
	static int c;
	static int O;
	static int I;
	static int ib;
	static int Q;
}
