// Counters that SpriteTile.resetWorldState sets to 0.
final class fk {
	static int c;
	static int f;
	static int e;
	static int b;
	static int j;
	static int d;
}
