/** Draws a horizontal run of pixels on row y between x1 and x2, clipped to the raster clip. */
final class HLine {
	static final void drawTile(int colour, int x2, int x1, boolean skip, int y) {
		if (skip || y < RasterState.clipTop || y > RasterState.clipBottom) {
			return;
		}
		int start = Math.max(RasterState.clipLeft, Math.min(x1, x2));
		int end = Math.min(RasterState.clipRight, Math.max(x1, x2));
		for (int x = start; x < end; x++) {
			RasterState.rows[y][x] = colour;
		}
	}
}
