// Counters that SpriteTile.resetWorldState sets to 0.
final class m {
	static int F;
	static int G;
	static int H;
	static int J;
	static int L;
	static int N;
	static int P;
	static int Q;
	static int R;
	static int S;
	static int T;
}
