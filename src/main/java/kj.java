// Counters that SpriteTile.resetWorldState sets to 0.
final class kj {
	static int Cb;
	static int Db;
	static int Bb;
	static int Ab;
}
