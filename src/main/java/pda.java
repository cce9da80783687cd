// Counters that SpriteTile.resetWorldState sets to 0.
final class pda {
	static int f;
	static int e;
	static int d;
	static int h;
	static int g;
}
