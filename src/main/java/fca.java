// Counters that SpriteTile.resetWorldState sets to 0.
final class fca {
	static int c;
	static int dd;
	static int Ec;
	static int Fc;
	static int hc;
	static int I;
	static int Ic;
	static int Jc;
	static int kb;
	static int Lc;
	static int Pc;
	static int Q;
	static int q;
	static int Rc;
	static int U;
	static int V;
	static int vc;
	static int wb;
	static int y;
}
