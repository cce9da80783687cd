// Counters that SpriteTile.resetWorldState sets to 0.
final class jo {
	static int n;
	static int p;
	static int m_2;
	static int r;
	static int j;
}
