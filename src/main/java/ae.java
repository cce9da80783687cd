// Counters that SpriteTile.resetWorldState sets to 0.
final class ae {
	static int n;
	static int i;
	static int g;
	static int d;
	static int f;
	static int l;
	static int b;
}
