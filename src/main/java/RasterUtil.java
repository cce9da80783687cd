/** Span fills for the byte rasters (TriangleRaster.drawTriangle). */
final class RasterUtil {
	/**
	 * Sets the bytes of one row span to value: those from rowOffset + startX up to, not
	 * including, rowOffset + endX. An empty or reversed span sets nothing.
	 */
	static final void fillPadding(byte[] pixels, byte guard, int value, int rowOffset, int startX, int endX) {
		for (int index = rowOffset + startX; index < rowOffset + endX; index++) {
			pixels[index] = (byte) value;
		}
	}
}
