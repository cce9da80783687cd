/**
 * The pure-Java toolkit's mask: row r covers rowWidths[r] pixels starting rowOffsets[r] pixels
 * from the mask's left edge.
 */
final class ClipRows extends ClipShape {
	/** Projection centre y used when picking (MenuManager.addMenuEntries). */
	static int projectionY;
	int[] rowOffsets;
	int[] rowWidths;

	ClipRows(int width, int height, int[] rowOffsets, int[] rowWidths) {
		this.rowOffsets = rowOffsets;
		this.rowWidths = rowWidths;
	}
}
