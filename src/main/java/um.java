// Counters that SpriteTile.resetWorldState sets to 0.
final class um {
	static int e;
	static int j;
	static int c;
	static int i;
	static int g;
	static int a;
}
