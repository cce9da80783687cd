// Counters that SpriteTile.resetWorldState sets to 0.
final class nm {
	static int k;
	static int b;
	static int h;
	static int g;
	static int l;
	static int n;
	static int a;
}
