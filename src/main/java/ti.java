// Counters that SpriteTile.resetWorldState sets to 0.
final class ti {
	static int z;
	static int v;
	static int y;
	static int D;
}
