// Counters that SpriteTile.resetWorldState sets to 0.
final class ph {
	static int d;
	static int g;
	static int h;
	static int i;
	static int m;
	static int n;
	static int p;
	static int q;
	static int r;
	static int s;
}
