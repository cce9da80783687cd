// Counters that SpriteTile.resetWorldState sets to 0.
final class qe {
	static int Jb;
	static int Eb;
	static int zb;
	static int Gb;
	static int Cb;
	static int Db;
	static int Ab;
	static int Bb;
	static int Ib;
}
