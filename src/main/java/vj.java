// Counters that SpriteTile.resetWorldState sets to 0.
final class vj {
	static int c;
	static int o;
	static int h;
	static int b;
	static int n;
	static int f;
}
