// Counters that SpriteTile.resetWorldState sets to 0.
final class eaa {
	static int j;
	static int a;
	static int r_2;
	static int l;
	static int v;
	static int g;
	static int s_2;
	static int x;
	static int i;
	static int o;
	static int h;
}
