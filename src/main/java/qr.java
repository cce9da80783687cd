// Counters that SpriteTile.resetWorldState sets to 0.
final class qr {
	static int d;
	static int a;
	static int k;
	static int j;
	static int g;
	static int e;
	static int h;
	static int i;
	static int f;
}
