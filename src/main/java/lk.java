// Counters that SpriteTile.resetWorldState sets to 0.
final class lk {
	static int c;
	static int d;
	static int a;
}
