// Counters that SpriteTile.resetWorldState sets to 0.
final class lda {
	static int l;
	static int a;
	static int i;
	static int c;
}
