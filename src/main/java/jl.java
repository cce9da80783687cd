// Counters that SpriteTile.resetWorldState sets to 0.
final class jl {
	static int d;
	static int f;
	static int b;
}
