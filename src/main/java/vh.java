// Counters that SpriteTile.resetWorldState sets to 0.
final class vh {
	static int k;
	static int a;
	static int e;
	static int d;
	static int b;
	static int f;
}
