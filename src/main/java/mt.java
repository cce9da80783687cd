// Counters that SpriteTile.resetWorldState sets to 0.
final class mt {
	static int a;
	static int j;
	static int b;
	static int v;
	static int k;
	static int z;
	static int y;
	static int e;
	static int f;
	static int p;
	static int A;
	static int d;
}
