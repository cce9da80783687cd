/** The inside of a box in RasterState in one colour (a map element's fill). */
final class SpotUtil {
	static final void drawSpot(byte check, int right, int top, int bottom, int colour, int left) {
		MathUtil.renderClipped(colour, bottom, right, left, top, colour, -257, 0);
	}
}
