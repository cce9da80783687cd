// Counters that SpriteTile.resetWorldState sets to 0.
final class dn {
	static int c;
	static int a;
}
