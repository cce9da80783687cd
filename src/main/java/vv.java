// Counters that SpriteTile.resetWorldState sets to 0, and the state it resets.
final class vv {
	static short[] g;
	static int a;
	static int c;
}
