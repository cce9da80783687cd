// Counters that SpriteTile.resetWorldState sets to 0.
final class kv {
	static int Fb;
	static int Ob;
	static int Nb;
	static int zb;
	static int tb;
	static int Jb;
	static int wb_2;
	static int ub;
	static int sb;
	static int Gb;
	static int Cb;
	static int Hb;
	static int Sb;
	static int Db;
	static int yb;
	static int Ab;
	static int Ib;
	static int Tb;
	static int Kb;
	static int Mb;
	static int Lb;
}
