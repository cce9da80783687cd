// Counters that SpriteTile.resetWorldState sets to 0.
final class mu {
	static int D;
	static int u;
	static int G;
	static int Q;
	static int E;
	static int R;
	static int y;
	static int J;
	static int z;
	static int x;
	static int I;
}
