// Counters that SpriteTile.resetWorldState sets to 0.
final class br {
	static int m;
	static int k;
	static int d;
	static int i;
	static int j;
	static int e;
}
