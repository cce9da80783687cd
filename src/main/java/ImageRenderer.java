/**
 * Draws text glyphs into a software renderer's int pixel buffer by alpha-blending one solid colour
 * through each glyph's 8-bit mask. The constructor builds a mask for each sprite and records its
 * offsets, while widths and heights come from the passed arrays. Each draw offsets the glyph,
 * clips its box to the target's clip rectangle, then blends. An optional ClipShape further limits
 * each row to a span.
 */
final class ImageRenderer extends BaseRenderer {
	private SoftwareRenderer2 target;
	private int[] offsetsX;
	private int[] offsetsY;
	private byte[][] masks;
	private int[] widths;
	private int[] heights;

	/**
	 * Clips the glyph box exactly as drawGlyphNoAlpha does, then blends only inside clip's per-row
	 * spans; clip must be a ClipRows.
	 */
	final void drawGlyph(char glyph, int x, int y, int colour, boolean flag, ClipShape clip, int clipX, int clipY) {
		if (clip == null) {
			drawGlyphNoAlpha(glyph, x, y, colour, flag);
			return;
		}
		x += offsetsX[glyph];
		y += offsetsY[glyph];
		int w = widths[glyph];
		int h = heights[glyph];
		int width = target.width;
		int pos = x + y * width;
		int skip = width - w;
		int srcSkip = 0;
		int srcOff = 0;
		// Cutting rows off the top moves both start positions down. For example, y -3 with clipTop
		// 0 and h 10 leaves 7 rows, starting 3*w mask bytes and 3*width pixels later.
		if (y < target.clipTop) {
			int cut = target.clipTop - y;
			h -= cut;
			y = target.clipTop;
			srcOff += cut * w;
			pos += cut * width;
		}
		if (y + h > target.clipBottom)
			h -= y + h - target.clipBottom;
		// Cutting columns on the left also widens both per-row skips, so each row still ends where
		// the next row begins, in both the mask and the target.
		if (x < target.clipLeft) {
			int cut = target.clipLeft - x;
			w -= cut;
			x = target.clipLeft;
			srcOff += cut;
			pos += cut;
			srcSkip += cut;
			skip += cut;
		}
		if (x + w > target.clipRight) {
			int cut = x + w - target.clipRight;
			w -= cut;
			srcSkip += cut;
			skip += cut;
		}
		// A glyph wholly outside the clip ends with w or h at most zero and draws nothing.
		if (w > 0 && h > 0)
			blendRowScaled(masks[glyph], target.pixels, colour, srcOff, pos, w, h, skip, srcSkip, x, y, widths[glyph], clip, clipX, clipY);
	}

	final void drawGlyphNoAlpha(char glyph, int x, int y, int colour, boolean flag) {
		x += offsetsX[glyph];
		y += offsetsY[glyph];
		int w = widths[glyph];
		int h = heights[glyph];
		int width = target.width;
		int pos = x + y * width;
		int skip = width - w;
		int srcSkip = 0;
		int srcOff = 0;
		if (y < target.clipTop) {
			int cut = target.clipTop - y;
			h -= cut;
			y = target.clipTop;
			srcOff += cut * w;
			pos += cut * width;
		}
		if (y + h > target.clipBottom)
			h -= y + h - target.clipBottom;
		if (x < target.clipLeft) {
			int cut = target.clipLeft - x;
			w -= cut;
			x = target.clipLeft;
			srcOff += cut;
			pos += cut;
			srcSkip += cut;
			skip += cut;
		}
		if (x + w > target.clipRight) {
			int cut = x + w - target.clipRight;
			w -= cut;
			srcSkip += cut;
			skip += cut;
		}
		if (w > 0 && h > 0)
			blendRow(masks[glyph], target.pixels, colour, srcOff, pos, w, h, skip, srcSkip);
	}

	/**
	 * The row and column counters run from -h and -w up to 0. Both positions advance one per
	 * pixel, and by their skips at each row end.
	 */
	private final void blendRow(byte[] mask, int[] pixels, int colour, int srcPos, int dstPos, int w, int h, int dstSkip, int srcSkip) {
		for (int row = -h; row < 0; row++) {
			for (int col = -w; col < 0; col++) {
				int alpha = mask[srcPos++] & 0xFF;
				if (alpha != 0) {
					// Red and blue are scaled in one multiply, green in another. For example,
					// colour 0xFF0000 at alpha 128 gives 0x7F0000, and the old pixel is weighted
					// by 256 - alpha.
					int scaled = ((colour & 0xFF00FF) * alpha & ~0xFF00FF) + ((colour & 0xFF00) * alpha & 0xFF0000) >> 8;
					int inv = 256 - alpha;
					int old = pixels[dstPos];
					pixels[dstPos++] = (((old & 0xFF00FF) * inv & ~0xFF00FF) + ((old & 0xFF00) * inv & 0xFF0000) >> 8) + scaled;
				} else
					dstPos++;
			}
			dstPos += dstSkip;
			srcPos += srcSkip;
		}
	}

	ImageRenderer(SoftwareRenderer2 target, LoginFlags loginFlags, IndexedSprite[] spriteArray, int[] imgArray, int[] positionArray) {
		super(target, loginFlags);
		this.target = target;
		this.target = target;
		widths = imgArray;
		heights = positionArray;
		masks = new byte[spriteArray.length][];
		offsetsY = new int[spriteArray.length];
		offsetsX = new int[spriteArray.length];
		for (int i = 0; i < spriteArray.length; i++) {
			IndexedSprite sprite = spriteArray[i];
			// A sprite with no alpha gets a mask where each nonzero palette index is fully opaque
			// (0xFF) and index 0 is transparent.
			if (sprite.alphaPixels == null) {
				byte[] src = sprite.pixels;
				byte[] dst = masks[i] = new byte[src.length];
				for (int k = 0; k < src.length; k++)
					dst[k] = (byte) (src[k] == 0 ? 0 : -1);
			} else
				masks[i] = sprite.alphaPixels;
			offsetsY[i] = sprite.offsetY;
			offsetsX[i] = sprite.offsetX;
		}
	}

	private final void blendRowScaled(byte[] mask, int[] pixels, int colour, int srcPos, int dstPos, int w, int h, int dstSkip, int srcSkip, int x, int y, int stride, ClipShape clip, int clipX, int clipY) {
		ClipRows rows = (ClipRows) clip;
		// Row r of the shape, counted from clipY, covers lengths[r] pixels starting at column
		// starts[r] + clipX.
		int[] starts = rows.rowOffsets;
		int[] lengths = rows.rowWidths;
		// The glyph's left edge, compared against span starts offset by clipX.
		int rel = x;
		int yFrom = y;
		if (clipY > yFrom) {
			yFrom = clipY;
			dstPos += (clipY - y) * target.width;
			srcPos += (clipY - y) * stride;
		}
		// Drawing stops at whichever ends first, the shape or the glyph.
		int yTo = clipY + starts.length < y + h ? clipY + starts.length : y + h;
		for (int row = yFrom; row < yTo; row++) {
			int sx = starts[row - clipY] + clipX;
			int spanLen = lengths[row - clipY];
			int count = w;
			// A span that starts left of the glyph is shortened by the gap. A span that ends
			// before the glyph, or starts past its right edge, skips the whole row.
			if (rel > sx) {
				int gap = rel - sx;
				if (gap >= spanLen) {
					srcPos += w + srcSkip;
					dstPos += w + dstSkip;
					continue;
				}
				spanLen -= gap;
			} else {
				int gap = sx - rel;
				if (gap >= w) {
					srcPos += w + srcSkip;
					dstPos += w + dstSkip;
					continue;
				}
				srcPos += gap;
				count -= gap;
				dstPos += gap;
			}
			// Draws min(count, spanLen) pixels and skips the rest as tail. For example, w 10, rel
			// 5, sx 8 and spanLen 4 skip 3, draw 4 and leave a tail of 3, so the row still
			// advances 10.
			int tail = 0;
			if (count < spanLen)
				spanLen = count;
			else
				tail = count - spanLen;
			for (int k = -spanLen; k < 0; k++) {
				int alpha = mask[srcPos++] & 0xFF;
				if (alpha != 0) {
					int scaled = ((colour & 0xFF00FF) * alpha & ~0xFF00FF) + ((colour & 0xFF00) * alpha & 0xFF0000) >> 8;
					int inv = 256 - alpha;
					int old = pixels[dstPos];
					pixels[dstPos++] = (((old & 0xFF00FF) * inv & ~0xFF00FF) + ((old & 0xFF00) * inv & 0xFF0000) >> 8) + scaled;
				} else
					dstPos++;
			}
			srcPos += tail + srcSkip;
			dstPos += tail + dstSkip;
		}
	}
	final void drawGlyph(char glyph, int x, int y, int colour, boolean flag) {
		drawGlyphNoAlpha(glyph, x, y, colour, flag);
	}
}
