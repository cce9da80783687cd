// Counters that SpriteTile.resetWorldState sets to 0.
final class jda {
	static int d;
	static int c;
	static int b;
	static int a;
}
