/** The border of a box in RasterState (a map element's outline): thickness pixels of colour inside left..right, top..bottom. */
final class FillUtil {
	static final void fillRect(int left, int thickness, int right, int colour, int top, int check, int bottom) {
		int firstRow = Math.max(top, RasterState.clipTop);
		int lastRow = Math.min(bottom, RasterState.clipBottom);
		int firstColumn = Math.max(left, RasterState.clipLeft);
		int endColumn = Math.min(right, RasterState.clipRight + 1);
		for (int row = firstRow; row <= lastRow; row++) {
			int[] pixels = RasterState.rows[row];
			boolean edgeRow = row < top + thickness || row > bottom - thickness;
			for (int column = firstColumn; column < endColumn; column++) {
				if (edgeRow || column < left + thickness || column >= right - thickness)
					pixels[column] = colour;
			}
		}
	}
}
