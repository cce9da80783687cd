// Counters that SpriteTile.resetWorldState sets to 0.
final class dp {
	static int J;
	static int v;
	static int F;
	static int z;
	static int E;
	static int G;
}
