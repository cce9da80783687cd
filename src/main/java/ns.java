// Counters that SpriteTile.resetWorldState sets to 0.
final class ns {
	static int g;
	static int j;
	static int o;
	static int p;
	static int q;
	static int r;
}
