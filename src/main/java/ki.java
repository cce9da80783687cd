// Counters that SpriteTile.resetWorldState sets to 0.
final class ki {
	static int d;
	static int a;
	static int f;
	static int g;
	static int e;
}
