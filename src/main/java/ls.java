// Counters that SpriteTile.resetWorldState sets to 0.
final class ls {
	static int C;
	static int v;
	static int o;
	static int t;
	static int B;
	static int F;
	static int w;
}
