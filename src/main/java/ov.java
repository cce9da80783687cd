// Counters that SpriteTile.resetWorldState sets to 0.
final class ov {
	static int j;
	static int n;
	static int a;
	static int k;
	static int h;
	static int o;
}
