/**
 * Output rows of one colour texture operation: red, green and blue rows (0..4096 each) per row.
 * getRows sets dirty when the row is new and still has to be filled.
 */
final class ColorRowCache {
	boolean dirty;
	private int[][][] rows;

	final int[][] getRows(boolean check, int row) {
		if (rows == null || rows.length != TextureSize.height
				|| (rows[row] != null && rows[row][0].length != TextureSize.width))
			rows = new int[TextureSize.height][][];
		int[][] channels = rows[row];
		dirty = channels == null;
		if (dirty)
			rows[row] = channels = new int[3][TextureSize.width];
		return channels;
	}

	// Every row at once, for operations that draw the whole texture in one pass.
	final int[][][] getAll(int check) {
		for (int row = 0; row < TextureSize.height; row++)
			if (rows[row] == null)
				rows[row] = new int[3][TextureSize.width];
		return rows;
	}
}
