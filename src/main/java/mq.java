// Counters that SpriteTile.resetWorldState sets to 0.
final class mq {
	static int A;
	static int B;
	static int D;
	static int G;
	static int I;
	static int J;
	static int K;
	static int O;
	static int Q;
	static int R;
	static int t;
	static int u;
	static int V;
	static int v;
	static int w;
	static int Y;
	static int z;
}
