// Counters that SpriteTile.resetWorldState sets to 0.
final class kp {
	static int o;
}
