// Counters that SpriteTile.resetWorldState sets to 0.
final class nea {
	static int w;
	static int k;
	static int db;
	static int I;
	static int T;
	static int N;
	static int l;
	static int u;
}
