// Counters that SpriteTile.resetWorldState sets to 0.
final class nq {
	static int Bb;
	static int sb;
	static int Cb;
	static int vb;
	static int jb;
	static int zb;
	static int Db;
	static int tb;
	static int Hb;
	static int ub;
	static int Gb;
	static int Fb;
	static int lb;
	static int ob;
	static int Eb;
	static int mb;
	static int kb;
}
