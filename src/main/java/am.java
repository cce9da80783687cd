// Counters that SpriteTile.resetWorldState sets to 0, and the state it resets.
final class am {
	static short[] f;
	static int a;
	static int c;
	static int e;
}
