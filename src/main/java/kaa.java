// Counters that SpriteTile.resetWorldState sets to 0.
final class kaa {
	static int h;
	static int a;
	static int b;
	static int e;
}
