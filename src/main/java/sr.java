// Counters that SpriteTile.resetWorldState sets to 0.
final class sr {
	static int W;
	static int R;
	static int A;
	static int L;
	static int v;
	static int jb;
	static int D;
	static int E;
	static int z;
	static int U;
	static int P;
	static int F;
	static int fb;
	static int ab;
	static int I;
	static int S;
	static int w;
	static int K;
}
