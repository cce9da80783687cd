// Counters that SpriteTile.resetWorldState sets to 0.
final class il {
	static int a;
	static int o;
	static int n;
	static int h;
	static int i;
	static int b;
	static int l;
	static int e;
	static int d;
}
