/** Paints a world map tile whose overlay covers only part of it (WorldMap.drawTile). */
final class ByteTextureFactory {
	/**
	 * Fills the width x height tile at (x, y): cells that the shape mask covers take overlayColor,
	 * the others color. masks is TerrainShader.buildShadowMasks' table, by pattern - 1 and rotation;
	 * each mask is square and is stretched over the tile. With blend 1 only non-zero colours are
	 * painted, as for the upper layers; with 0 every cell is. A pattern beyond the table paints
	 * the plain overlay colour.
	 */
	static final void drawPattern(int overlayColor, int pattern, int color, int height, int frame, int blend, byte check,
			int y, Canvas3 canvas, int width, int rotation, int x, byte[][][] masks) {
		if (masks == null || pattern - 1 >= masks.length) {
			if (blend == 0 || overlayColor != 0) {
				canvas.fillRectBlend(x, y, width, height, overlayColor, 0);
			}
			return;
		}
		byte[] mask = masks[pattern - 1][rotation];
		int size = (int) Math.sqrt(mask.length);
		if (size == 0) {
			return;
		}
		for (int row = 0; row < height; row++) {
			int maskRow = row * size / height * size;
			int start = 0;
			while (start < width) {
				boolean covered = mask[maskRow + start * size / width] != 0;
				int end = start + 1;
				while (end < width && (mask[maskRow + end * size / width] != 0) == covered) {
					end++;
				}
				int argb = covered ? overlayColor : color;
				if (blend == 0 || argb != 0) {
					canvas.fillRectBlend(x + start, y + row, end - start, 1, argb, 0);
				}
				start = end;
			}
		}
	}
}
