// Counters that SpriteTile.resetWorldState sets to 0.
final class fu {
	static int c;
	static int b;
}
