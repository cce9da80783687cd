// Counters that SpriteTile.resetWorldState sets to 0, and the state it resets.
final class jq {
	static boolean d;
	static int a;
	static int m;
	static int q;
	static int v;
}
