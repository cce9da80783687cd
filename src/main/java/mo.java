// Counters that SpriteTile.resetWorldState sets to 0.
final class mo {
	static int b;
	static int j;
	static int i;
	static int m;
	static int p;
	static int f;
	static int g;
	static int c;
}
