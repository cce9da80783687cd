// Counters that SpriteTile.resetWorldState sets to 0.
final class uk {
	static int r;
	static int l;
	static int o;
	static int i;
	static int p;
	static int n;
}
