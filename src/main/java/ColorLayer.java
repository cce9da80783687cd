/** Per-tile colour grid of the overlay scene. */
final class ColorLayer {
	static int[][] colorGrid;
}
