/** A line along one row of RasterState.rows (AbstractTrigRenderer.drawLine). */
final class StraightLine {
	// Sets row from the smaller column up to but excluding the larger, as GeometryUtil.fillColumn does along a column.
	static final void draw(int colour, byte check, int colA, int row, int colB) {
		AbstractPacketCodec.fillArray(Math.max(colA, colB), Math.min(colA, colB), false, colour, RasterState.rows[row]);
	}
}
