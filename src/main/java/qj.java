// Counters that SpriteTile.resetWorldState sets to 0.
final class qj {
	static int f;
	static int a;
	static int g;
	static int e;
}
