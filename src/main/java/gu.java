// Counters that SpriteTile.resetWorldState sets to 0, and the state it resets.
final class gu {
	static short[] b;
	static int c;
}
