// Counters that SpriteTile.resetWorldState sets to 0.
final class gda {
	static int d;
	static int i;
	static int m;
	static int a;
	static int g;
	static int j;
	static int e;
	static int b;
}
