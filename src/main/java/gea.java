// Counters that SpriteTile.resetWorldState sets to 0.
final class gea {
	static int b;
	static int d;
	static int e;
	static int f;
	static int h;
	static int i;
}
