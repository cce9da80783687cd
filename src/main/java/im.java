// Counters that SpriteTile.resetWorldState sets to 0.
final class im {
	static int k;
	static int a;
	static int h;
	static int i;
}
