// Counters that SpriteTile.resetWorldState sets to 0.
final class uaa {
	static boolean V;
	static int r_2;
	static int e;
	static int l_2;
	static int j;
	static int U;
	static int x;
	static int K;
	static int D;
	static int v;
	static int M;
	static int J;
	static int k_2;
	static int a;
	static int I;
	static int t;
	static int q_2;
	static int H;
	static int A;
	static int F;
	static int P;
	static int R;
	static int g;
	static int L;
	static int d;
	static int c_2;
	static int p_2;
	static int b;
	static int i;
	static int f;
	static int z;
	static int B;
	static int G;
	static int o_2;
	static int Q;
}
