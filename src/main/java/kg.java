// Counters that SpriteTile.resetWorldState sets to 0.
final class kg {
	static int t;
	static int h;
	static int m;
	static int c;
	static int i;
}
