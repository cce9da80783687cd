/**
 * The 2D raster that the row-based drawing (spans, circles, ellipses, triangles and lines of the
 * map views) writes into: one int[] of pixels per row, and the clip, whose bounds are all
 * inclusive.
 */
final class RasterState {
	static int[][] rows;
	static int clipLeft;
	static int clipTop;
	static int clipRight;
	static int clipBottom;
}
