// Counters that SpriteTile.resetWorldState sets to 0.
final class iaa {
	static int a;
	static int c;
	static int b;
	static int d;
}
