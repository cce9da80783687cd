// Counters that SpriteTile.resetWorldState sets to 0.
final class aj {
	static int b;
}
