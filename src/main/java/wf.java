// Counters that SpriteTile.resetWorldState sets to 0.
final class wf {
	static int c;
	static int b;
}
