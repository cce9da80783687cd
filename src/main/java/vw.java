// Counters that SpriteTile.resetWorldState sets to 0.
final class vw {
	static int z;
	static int l;
	static int o;
	static int k;
	static int t;
	static int w;
	static int A;
	static int v;
	static int s;
}
