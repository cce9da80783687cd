// Counters that SpriteTile.resetWorldState sets to 0, and the value that ends the world list block.
final class sb {
	static int h;
	static int f;
	static int i;
}
