// Counters that SpriteTile.resetWorldState sets to 0.
final class p {
	static int i;
	static int k;
	static int n;
	static int q;
	static int r;
	static int s;
	static int w;
}
