// Counters that SpriteTile.resetWorldState sets to 0.
final class eu {
	static int a;
	static int h;
	static int k;
	static int i;
	static int j;
}
