// Counters that SpriteTile.resetWorldState sets to 0.
final class ab {
	static int s;
	static int r;
	static int l;
	static int o;
}
