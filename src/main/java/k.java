// Counters that SpriteTile.resetWorldState sets to 0.
final class k {
	static int a;
	static int e;
	static int f;
}
