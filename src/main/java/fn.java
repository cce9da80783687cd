// Counters that SpriteTile.resetWorldState sets to 0.
final class fn {
	static int A;
	static int u;
	static int w;
	static int k;
	static int x;
	static int H;
}
