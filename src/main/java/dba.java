// Counters that SpriteTile.resetWorldState sets to 0.
final class dba {
	static int H;
	static int C;
	static int G;
	static int D;
	static int J;
}
