// Counters that SpriteTile.resetWorldState sets to 0.
final class mfa {
	static int F;
	static int B;
	static int O;
	static int G;
}
