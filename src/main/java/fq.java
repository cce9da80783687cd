// Counters that SpriteTile.resetWorldState sets to 0.
final class fq {
	static int s_2;
	static int j;
	static int q;
	static int z;
	static int a;
	static int g;
	static int d;
	static int y;
	static int h;
}
