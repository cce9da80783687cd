// Counters that SpriteTile.resetWorldState sets to 0.
final class bf {
	static int a;
	static int c;
	static int e;
	static int f;
	static int g;
	static int h_2;
	static int i;
	static int k;
	static int l;
}
