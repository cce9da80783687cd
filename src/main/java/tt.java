// Counters that SpriteTile.resetWorldState sets to 0; g is set once a world list block has been read.
final class tt {
	static boolean g;
	static int f;
	static int h;
}
