// Counters that SpriteTile.resetWorldState sets to 0.
final class nu {
	static int r;
	static int B;
	static int v;
	static int w;
	static int z;
	static int E;
	static int F;
	static int H;
	static int s;
}
