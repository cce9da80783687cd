// Counters that SpriteTile.resetWorldState sets to 0.
final class lm {
	static int A;
	static int n;
	static int i;
	static int p;
	static int x;
	static int l;
	static int r;
	static int D;
	static int t;
	static int B;
	static int s;
	static int f;
	static int k;
	static int m;
	static int J;
	static int E;
	static int F;
}
