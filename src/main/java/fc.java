// Counters that SpriteTile.resetWorldState sets to 0.
final class fc {
	static int p;
	static int f;
	static int a;
	static int e;
	static int k;
	static int o;
	static int c;
}
