// Counters that SpriteTile.resetWorldState sets to 0.
final class bs {
	static int D;
	static int F;
	static int M;
	static int O;
	static int R;
	static int X;
}
