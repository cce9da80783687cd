// Counters that SpriteTile.resetWorldState sets to 0.
final class kl {
	static int a;
	static int d;
	static int e;
	static int f;
	static int g;
	static int h;
	static int i;
	static int k;
	static int l;
	static int m;
	static int o;
	static int q;
	static int r_2;
	static int s;
	static int v;
}
