// Counters that SpriteTile.resetWorldState sets to 0.
final class ia {
	static int g;
	static int i;
	static int j;
	static int k;
	static int l;
	static int n;
	static int o;
}
