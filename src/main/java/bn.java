// Counters that SpriteTile.resetWorldState sets to 0.
final class bn {
	static int a;
	static int b;
	static int c;
	static int e;
	static int f;
	static int i;
	static int j;
}
