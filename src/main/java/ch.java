// Counters that SpriteTile.resetWorldState sets to 0.
final class ch {
	static int B;
	static int E;
	static int F;
	static int G;
	static int H;
	static int v;
	static int w;
}
