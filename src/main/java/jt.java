// Counters that SpriteTile.resetWorldState sets to 0, and the state it resets.
final class jt {
	static boolean t;
	static int h;
	static int i;
	static int k;
	static int m;
	static int n;
	static int p_2;
	static int q;
}
