// Counters that SpriteTile.resetWorldState sets to 0.
final class qw {
	static int A;
	static int H;
	static int z;
	static int x;
	static int G;
	static int v;
	static int y;
	static int J;
}
