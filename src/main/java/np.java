// Counters that SpriteTile.resetWorldState sets to 0.
final class np {
	static int f;
	static int l;
	static int b;
	static int a;
	static int k;
	static int i;
}
