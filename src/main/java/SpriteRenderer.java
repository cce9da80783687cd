/**
 * Draws font glyphs from masks of one byte per pixel into the pixel array of a SoftwareRenderer2,
 * filling each non-zero mask byte with a color. drawClipped and drawPainted shift a glyph by its
 * stored offsets and trim it to the target's clip rectangle. The result is a start index, row
 * skips and a trimmed width and height for the inner loops. The top byte of the color picks the
 * loop: 0xff writes the color directly and other values alpha-blend it. drawPainted with a
 * ClipRows shape also limits each row to that shape's span, and both drawGlyph overloads forward
 * to these methods.
 */
final class SpriteRenderer extends BaseRenderer {
	// TickQueue's name for ProducingGraphicsBuffer.drawSprite, which puts a loc change into the scene.
	static final void drawSprite(int x, int type, int effect, int y, byte check, int id, int shape, int rotation, int plane) {
		ProducingGraphicsBuffer.drawSprite(x, type, effect, y, check, id, shape, rotation, plane);
	}

    /**
     * heights and widths are the arrays given to the constructor, indexed by char code like masks
     * and the offset arrays.
     */
    private int[] heights;
    private SoftwareRenderer2 target;
    /**
     * masks[ch] holds the glyph row by row, widths[ch] bytes per row, and only non-zero bytes are
     * drawn.
     */
    private byte[][] masks;
    private int[] widths;
    private int[] offsetsY;
    private int[] offsetsX;
    final void drawClipped(char ch, int x, int y, int color, boolean flag) {
        // The glyph's offsets move it from the pen position to its top-left corner.
        x += offsetsX[ch];
        y += offsetsY[ch];
        int width = widths[ch];
        int height = heights[ch];
        int stride = target.width;
        // ptr is the destination index and remainder the destination skip from the end of one
        // drawn row to the start of the next; drawHeight serves as the source start index and
        // drawWidth as the source skip per row.
        int ptr = x + y * stride;
        int remainder = stride - width;
        int drawWidth = 0;
        int drawHeight = 0;
        if (y < target.clipTop) {
            // Rows above clipTop are dropped from both sides: topClip mask rows of width bytes
            // from the source and topClip target rows of stride ints from the destination.
            int topClip = target.clipTop - y;
            height -= topClip;
            y = target.clipTop;
            drawHeight += topClip * width;
            ptr += topClip * stride;
        }
        if (y + height > target.clipBottom) {
            height -= y + height - target.clipBottom;
        }
        if (x < target.clipLeft) {
            // Columns left of clipLeft move both start indexes and are added to both skips, so
            // each row still advances one full mask row and one full target row. An 8-wide glyph
            // at x = -3 with clipLeft 0 draws 5 columns from source column 3, with a source skip
            // of 3.
            int leftClip = target.clipLeft - x;
            width -= leftClip;
            x = target.clipLeft;
            drawHeight += leftClip;
            ptr += leftClip;
            drawWidth += leftClip;
            remainder += leftClip;
        }
        if (x + width > target.clipRight) {
            // Columns past clipRight are only added to the skips, because the start index does not
            // change.
            int rightClip = x + width - target.clipRight;
            width -= rightClip;
            drawWidth += rightClip;
            remainder += rightClip;
        }
        // A glyph lying wholly outside the clip leaves width or height at zero or below, so
        // nothing is drawn.
        if (width > 0 && height > 0) {
            // A top byte of 0xff draws opaque, any other non-zero top byte blends with that alpha,
            // and a zero top byte draws nothing here.
            if ((color & ~0xffffff) == -16777216) {
                drawOpaqueMask(masks[ch], target.pixels, color, drawHeight, ptr, width, height, remainder, drawWidth);
            } else if ((color & ~0xffffff) != 0) {
                drawBlendedMask(masks[ch], target.pixels, color, drawHeight, ptr, width, height, remainder, drawWidth);
            }
        }
    }
    private final void drawPaintedMaskRows(byte[] mask, int[] pixels, int color, int srcIndex, int destIndex, int width, int height, int destSkip, int srcSkip, int left, int top, int maskWidth, ClipShape clip, int clipX, int clipY) {
        ClipRows r = (ClipRows)clip;
        int[] rowOffsets = r.rowOffsets;
        int[] rowLengths = r.rowWidths;
        int clipYStart = top;
        // Glyph rows above the shape's first row, clipY, are skipped; the source skips whole mask
        // rows of maskWidth bytes.
        if (clipY > top) {
            clipYStart = clipY;
            destIndex += (clipY - top) * target.width;
            srcIndex += (clipY - top) * maskWidth;
        }
        // Drawing ends at the shape's last row or the glyph's last row, whichever comes first.
        int clipYEnd = clipY + rowOffsets.length < top + height ? clipY + rowOffsets.length : top + height;
        for (int y = clipYStart; y < clipYEnd; y++) {
            // rowX is the shape row's absolute start and rowLen its width; rowOffsets and
            // rowWidths are indexed from clipY.
            int rowX = rowOffsets[y - clipY] + clipX;
            int rowLen = rowLengths[y - clipY];
            int leftCut = width;
            int rightCut = 0;
            // When the shape row starts left of the glyph, its start is cut to the glyph's left
            // edge; a row that ends before the glyph begins is skipped whole.
            if (left > rowX) {
                int skip = left - rowX;
                if (skip >= rowLen) {
                    srcIndex += width + srcSkip;
                    destIndex += width + destSkip;
                    continue;
                }
                rowLen -= skip;
            } else {
                // When the shape row starts inside the glyph, the pixels before it are skipped; a
                // row that starts past the glyph's right edge is skipped whole.
                int skip = rowX - left;
                if (skip >= leftCut) {
                    srcIndex += leftCut + srcSkip;
                    destIndex += leftCut + destSkip;
                    continue;
                }
                srcIndex += skip;
                leftCut -= skip;
                destIndex += skip;
            }
            // The drawn length is the shorter of the shape row and the glyph pixels left, and
            // rightCut is the rest of the glyph row to step over. For a glyph at left 10 with
            // width 8 and a row at rowX 13 with rowLen 3, skip is 3 and leftCut 5, so 3 pixels are
            // drawn and rightCut is 2.
            if (leftCut < rowLen) {
                rowLen = leftCut;
            } else {
                rightCut = leftCut - rowLen;
            }
            for (int x = 0; x < rowLen; x++) {
                if (mask[srcIndex++] != 0) {
                    pixels[destIndex++] = color;
                } else {
                    destIndex++;
                }
            }
            srcIndex += rightCut + srcSkip;
            destIndex += rightCut + destSkip;
        }
    }
    private final void drawBlendedMask(byte[] mask, int[] pixels, int color, int srcIndex, int destIndex, int width, int height, int destSkip, int srcSkip) {
        int alpha = color >>> 24;
        // Red and blue are scaled in one multiply by masking with 0xff00ff, and green in another.
        // Masking off each lane's low byte and shifting by 8 leaves channel * alpha / 256, and the
        // background keeps 255 - alpha of its value. With alpha 128, white over white gives 127 +
        // 126 = 253 per channel.
        int inv = 255 - alpha;
        for (int y = -height; y < 0; y++) {
            for (int x = -width; x < 0; x++) {
                if (mask[srcIndex++] != 0) {
                    int blended = ((color & 0xff00ff) * alpha & ~0xff00ff) + ((color & 0xff00) * alpha & 0xff0000) >> 8;
                    int bg = pixels[destIndex];
                    pixels[destIndex++] = (((bg & 0xff00ff) * inv & ~0xff00ff) + ((bg & 0xff00) * inv & 0xff0000) >> 8) + blended;
                } else {
                    destIndex++;
                }
            }
            destIndex += destSkip;
            srcIndex += srcSkip;
        }
    }
    private final void drawOpaqueMask(byte[] mask, int[] pixels, int color, int srcIndex, int destIndex, int width, int height, int destSkip, int srcSkip) {
        // four pixels per step, then the remaining up to three
        int yNeg = -(width >> 2);
        int xNegRem = -(width & 0x3);
        // The counters run from negative values up to zero.
        for (int y = -height; y < 0; y++) {
            for (int x = yNeg; x < 0; x++) {
                if (mask[srcIndex++] != 0) {
                    pixels[destIndex++] = color;
                } else {
                    destIndex++;
                }
                if (mask[srcIndex++] != 0) {
                    pixels[destIndex++] = color;
                } else {
                    destIndex++;
                }
                if (mask[srcIndex++] != 0) {
                    pixels[destIndex++] = color;
                } else {
                    destIndex++;
                }
                if (mask[srcIndex++] != 0) {
                    pixels[destIndex++] = color;
                } else {
                    destIndex++;
                }
            }
            for (int x = xNegRem; x < 0; x++) {
                if (mask[srcIndex++] != 0) {
                    pixels[destIndex++] = color;
                } else {
                    destIndex++;
                }
            }
            // After each row both indexes jump over the clipped columns to the start of the next
            // row.
            destIndex += destSkip;
            srcIndex += srcSkip;
        }
    }
    private final void drawPaintedBlendRows(byte[] mask, int[] pixels, int color, int srcIndex, int destIndex, int width, int height, int destSkip, int srcSkip, int left, int top, int maskWidth, ClipShape clip, int clipX, int clipY) {
        ClipRows r = (ClipRows)clip;
        int[] rowOffsets = r.rowOffsets;
        int[] rowLengths = r.rowWidths;
        int alpha = color >>> 24;
        int inv = 255 - alpha;
        // spriteRight holds the glyph's left x, the role left plays in drawPaintedMaskRows; the
        // row clipping below matches that method step for step, and only the pixel write blends.
        int spriteRight = left;
        int clipYStart = top;
        if (clipY > top) {
            clipYStart = clipY;
            destIndex += (clipY - top) * target.width;
            srcIndex += (clipY - top) * maskWidth;
        }
        int clipYEnd = clipY + rowOffsets.length < top + height ? clipY + rowOffsets.length : top + height;
        for (int y = clipYStart; y < clipYEnd; y++) {
            int rowX = rowOffsets[y - clipY] + clipX;
            int rowLen = rowLengths[y - clipY];
            int leftCut = width;
            int rightCut = 0;
            if (spriteRight > rowX) {
                int skip = spriteRight - rowX;
                if (skip >= rowLen) {
                    srcIndex += width + srcSkip;
                    destIndex += width + destSkip;
                    continue;
                }
                rowLen -= skip;
            } else {
                int skip = rowX - spriteRight;
                if (skip >= leftCut) {
                    srcIndex += leftCut + srcSkip;
                    destIndex += leftCut + destSkip;
                    continue;
                }
                srcIndex += skip;
                leftCut -= skip;
                destIndex += skip;
            }
            if (leftCut < rowLen) {
                rowLen = leftCut;
            } else {
                rightCut = leftCut - rowLen;
            }
            for (int x = -rowLen; x < 0; x++) {
                if (mask[srcIndex++] != 0) {
                    int blended = ((color & 0xff00ff) * alpha & ~0xff00ff) + ((color & 0xff00) * alpha & 0xff0000) >> 8;
                    int bg = pixels[destIndex];
                    pixels[destIndex++] = (((bg & 0xff00ff) * inv & ~0xff00ff) + ((bg & 0xff00) * inv & 0xff0000) >> 8) + blended;
                } else {
                    destIndex++;
                }
            }
            srcIndex += rightCut + srcSkip;
            destIndex += rightCut + destSkip;
        }
    }
    /**
     * Only each sprite's pixels and offsets are taken; widths and heights come from the separate
     * arrays, which need an entry for every char code drawn.
     */
    SpriteRenderer(SoftwareRenderer2 renderer, LoginFlags flags, IndexedSprite[] sprites, int[] glyphWidths, int[] glyphHeights) {
        super(renderer, flags);
        target = renderer;
        widths = glyphWidths;
        heights = glyphHeights;
        masks = new byte[sprites.length][];
        offsetsY = new int[sprites.length];
        offsetsX = new int[sprites.length];
        for (int i = 0; i < sprites.length; i++) {
            masks[i] = sprites[i].pixels;
            offsetsY[i] = sprites[i].offsetY;
            offsetsX[i] = sprites[i].offsetX;
        }
    }
    final void drawPainted(char ch, int x, int y, int color, boolean flag, ClipShape clip, int clipX, int clipY) {
        // Without a clip shape this is exactly drawClipped.
        if (clip == null) {
            drawClipped(ch, x, y, color, flag);
        } else {
            x += offsetsX[ch];
            y += offsetsY[ch];
            int width = widths[ch];
            int height = heights[ch];
            int stride = target.width;
            int ptr = x + y * stride;
            int remainder = stride - width;
            int drawWidth = 0;
            int drawHeight = 0;
            if (y < target.clipTop) {
                int topClip = target.clipTop - y;
                height -= topClip;
                y = target.clipTop;
                drawHeight += topClip * width;
                ptr += topClip * stride;
            }
            if (y + height > target.clipBottom) {
                height -= y + height - target.clipBottom;
            }
            if (x < target.clipLeft) {
                int leftClip = target.clipLeft - x;
                width -= leftClip;
                x = target.clipLeft;
                drawHeight += leftClip;
                ptr += leftClip;
                drawWidth += leftClip;
                remainder += leftClip;
            }
            if (x + width > target.clipRight) {
                int rightClip = x + width - target.clipRight;
                width -= rightClip;
                drawWidth += rightClip;
                remainder += rightClip;
            }
            if (width > 0 && height > 0) {
                // Unlike drawClipped, every color whose top byte is not 0xff goes to the blending
                // loop, a zero top byte included.
                if ((color & ~0xffffff) == -16777216) {
                    // widths[ch] is passed as the mask row length, so rows skipped at the top of
                    // the shape advance the source by whole glyph rows.
                    drawPaintedMaskRows(masks[ch], target.pixels, color, drawHeight, ptr, width, height, remainder, drawWidth, x, y, widths[ch], clip, clipX, clipY);
                } else {
                    drawPaintedBlendRows(masks[ch], target.pixels, color, drawHeight, ptr, width, height, remainder, drawWidth, x, y, widths[ch], clip, clipX, clipY);
                }
            }
        }
    }
    final void drawGlyph(char ch, int x, int y, int color, boolean shadow) {
        drawClipped(ch, x, y, color, shadow);
    }
    final void drawGlyph(char ch, int x, int y, int color, boolean shadow, ClipShape clip, int clipX, int clipY) {
        drawPainted(ch, x, y, color, shadow, clip, clipX, clipY);
    }
}
