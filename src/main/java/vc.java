// Counters that SpriteTile.resetWorldState sets to 0.
final class vc {
	static int g;
	static int i;
	static int d;
	static int a;
	static int c;
	static int e;
}
