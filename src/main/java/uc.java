// Counters that SpriteTile.resetWorldState sets to 0.
final class uc {
	static int u;
	static int l;
	static int s;
	static int q;
	static int v;
	static int w;
	static int x;
	static int m_2;
	static int p;
	static int n;
	static int t;
}
