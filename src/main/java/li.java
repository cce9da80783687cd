// Counters that SpriteTile.resetWorldState sets to 0.
final class li {
	static int j;
	static int h;
	static int g;
	static int l;
	static int f;
	static int k;
}
