// Counters that SpriteTile.resetWorldState sets to 0.
final class cd {
	static int h;
	static int f;
	static int b;
}
