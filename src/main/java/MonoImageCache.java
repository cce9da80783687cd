/**
 * Output rows of one monochrome texture operation, one int per pixel (0..4096). getRow hands back
 * the stored row and sets dirty when the row is new and still has to be filled.
 */
final class MonoImageCache {
	boolean dirty;
	private int[][] rows;

	final int[] getRow(int row, byte check) {
		if (rows == null || rows.length != TextureSize.height
				|| (rows[row] != null && rows[row].length != TextureSize.width))
			rows = new int[TextureSize.height][];
		int[] values = rows[row];
		dirty = values == null;
		if (dirty)
			rows[row] = values = new int[TextureSize.width];
		return values;
	}

	// Every row at once, for operations that draw the whole texture in one pass.
	final int[][] getAll(int check) {
		for (int row = 0; row < TextureSize.height; row++)
			if (rows[row] == null)
				rows[row] = new int[TextureSize.width];
		return rows;
	}
}
