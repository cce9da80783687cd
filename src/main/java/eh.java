// Counters that SpriteTile.resetWorldState sets to 0.
final class eh {
	static int b;
	static int a;
}
