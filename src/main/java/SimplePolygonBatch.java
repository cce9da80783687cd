/**
 * The pure-Java toolkit's font whose glyphs keep their own palette colours (an unfilled font):
 * each non-zero pixel of a glyph is drawn in its palette colour and the text colour is not used.
 */
final class SimplePolygonBatch extends BaseRenderer {
	private SoftwareRenderer2 target;
	private byte[][] glyphPixels;
	private int[][] palettes;
	private int[] widths;
	private int[] heights;
	private int[] offsetsX;
	private int[] offsetsY;

	SimplePolygonBatch(SoftwareRenderer2 target, LoginFlags metrics, IndexedSprite[] sprites, int[] widths, int[] heights) {
		super(target, metrics);
		this.target = target;
		this.widths = widths;
		this.heights = heights;
		glyphPixels = new byte[sprites.length][];
		palettes = new int[sprites.length][];
		offsetsX = new int[sprites.length];
		offsetsY = new int[sprites.length];
		for (int i = 0; i < sprites.length; i++) {
			glyphPixels[i] = sprites[i].pixels;
			palettes[i] = sprites[i].palette;
			offsetsX[i] = sprites[i].offsetX;
			offsetsY[i] = sprites[i].offsetY;
		}
	}

	final void drawGlyph(char ch, int x, int y, int color, boolean shadow) {
		drawGlyph(ch, x, y, color, shadow, null, 0, 0);
	}

	final void drawGlyph(char ch, int x, int y, int color, boolean shadow, ClipShape clip, int clipX, int clipY) {
		// A shadow pass has no colours of its own to draw.
		if (shadow) {
			return;
		}
		x += offsetsX[ch];
		y += offsetsY[ch];
		int width = widths[ch];
		byte[] pixels = glyphPixels[ch];
		int[] palette = palettes[ch];
		ClipRows rows = (ClipRows) clip;
		for (int row = 0; row < heights[ch]; row++) {
			int py = y + row;
			if (py < target.clipTop || py >= target.clipBottom) {
				continue;
			}
			int runStart = target.clipLeft;
			int runEnd = target.clipRight;
			if (rows != null) {
				int r = py - clipY;
				if (r < 0 || r >= rows.rowOffsets.length) {
					continue;
				}
				runStart = Math.max(runStart, clipX + rows.rowOffsets[r]);
				runEnd = Math.min(runEnd, clipX + rows.rowOffsets[r] + rows.rowWidths[r]);
			}
			for (int column = 0; column < width; column++) {
				int px = x + column;
				int index = pixels[row * width + column] & 0xff;
				if (index != 0 && px >= runStart && px < runEnd) {
					target.pixels[px + py * target.width] = palette[index];
				}
			}
		}
	}
}
