// Counters that SpriteTile.resetWorldState sets to 0.
final class pb {
	static int c;
	static int b;
	static int f;
	static int e;
	static int a;
}
