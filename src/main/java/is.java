// Counters that SpriteTile.resetWorldState sets to 0, and the state it resets.
final class is {
	static short[] l;
	static int j;
	static int k;
	static int q;
}
