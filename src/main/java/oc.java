// Counters that SpriteTile.resetWorldState sets to 0.
final class oc {
	static int C;
	static int B;
	static int E;
}
