// Counters that SpriteTile.resetWorldState sets to 0.
final class kca {
	static int f;
	static int c;
	static int g;
	static int b;
}
