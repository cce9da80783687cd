// Counters that SpriteTile.resetWorldState sets to 0.
final class si {
	static int k;
	static int j;
	static int a;
	static int b;
	static int e;
	static int i;
}
