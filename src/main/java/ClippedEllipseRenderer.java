final class ClippedEllipseRenderer {

	// Fills an ellipse into RasterState.rows, each row clipped to the raster's inclusive bounds.
	static final void fill(int colour, int centerX, int check, int radiusY, int centerY, int radiusX) {
		int top = Math.max(centerY - radiusY, RasterState.clipTop);
		int bottom = Math.min(centerY + radiusY, RasterState.clipBottom);
		long radiusYSq = (long) radiusY * radiusY;
		for (int y = top; y <= bottom; y++) {
			long dy = y - centerY;
			int dx = radiusY == 0 ? radiusX : (int) (radiusX * Math.sqrt((double) (radiusYSq - dy * dy) / radiusYSq));
			int left = Math.max(centerX - dx, RasterState.clipLeft);
			int right = Math.min(centerX + dx, RasterState.clipRight);
			if (left <= right) {
				AbstractPacketCodec.fillArray(right, left, false, colour, RasterState.rows[y]);
			}
		}
	}
}
