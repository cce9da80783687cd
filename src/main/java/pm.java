// Counters that SpriteTile.resetWorldState sets to 0.
final class pm {
	static int r;
	static int i;
	static int p;
	static int o;
	static int n;
	static int g;
	static int f;
	static int h;
}
