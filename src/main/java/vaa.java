// Counters that SpriteTile.resetWorldState sets to 0.
final class vaa {
	static int a;
	static int d;
	static int b;
}
