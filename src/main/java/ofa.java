// Counters that SpriteTile.resetWorldState sets to 0, and the state it resets.
final class ofa {
	static boolean v;
	static int u;
	static int y;
	static int z;
}
