// Counters that SpriteTile.resetWorldState sets to 0.
final class dw {
	static int vc;
	static int Mc;
	static int zc;
	static int Gc;
	static int Nc;
	static int xc;
	static int Pc;
	static int Jc;
	static int Cc;
	static int Hc;
	static int Fc;
	static int Bc;
	static int Kc;
	static int Qc;
	static int yc;
	static int Ec;
	static int Ac;
	static int Ic;
	static int wc;
}
