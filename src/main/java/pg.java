// Counters that SpriteTile.resetWorldState sets to 0.
final class pg {
	static int b;
	static int m;
	static int h;
	static int a;
	static int e;
}
