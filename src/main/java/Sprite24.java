/**
 * Sprite stored as one int per pixel, row-major with width pixels per row. Red is in bits
 * 16-23, green in 8-15 and blue in 0-7. A value of exactly 0 marks a transparent pixel; the draw
 * paths that skip transparency test for it, and no other value is treated specially.
 */
final class Sprite24 extends SpriteBase {
    private int[] pixels;

    /**
     * Copies a width x height block out of the renderer's pixels, starting at (srcX, srcY) there,
     * into this sprite's own pixels at (dstX, dstY), overwriting what the sprite held. Nothing is
     * clipped, so the block must fit inside both images. An index past either array's end throws
     * ArrayIndexOutOfBoundsException, and by then the earlier rows have already been copied.
     */
    final void drawShaded(int dstX, int dstY, int width, int height, int srcX, int srcY) {
        // The renderer is the source here and the sprite is the target, so src is read using the
        // renderer's row length below.
        int[] src = renderer.pixels;

        // Both indices are rebuilt from y on every row, so no skip amounts need to be carried from
        // one row to the next.
        for (int y = 0; y < height; y++) {
            // Sprite rows are width apart, and renderer rows are renderer.width apart.
            int dstIdx = (dstY + y) * this.width + dstX;
            // srcIdx starts at column srcX of renderer row srcY + y.
            int srcIdx = (srcY + y) * renderer.width + srcX;

            for (int x = 0; x < width; x++) {
                // Values are copied as they are, zeros included. A copied 0 reads as transparent
                // when the sprite is later drawn with a blend that skips zero pixels.
                this.pixels[dstIdx + x] = src[srcIdx + x];
            }
        }
    }

    // mode: 1 copy, 0 tint by tintRed/G/B, 3 saturated add of color, 2 fade by alpha plus blendPremultiplied.
    // blend: 0 overwrite, 1 skip transparent (zero) pixels, 2 saturated add onto the target.
    // Texture coordinates are 20.12 fixed point.
    final void drawAffine(int mode, int blend) {
        // As used here, rowCount and spanCount are negative counts that run up to 0. destIndex is the
        // target index of a row start and moves by rowStride. u and v give a row start in texture
        // space and move by rowStepU and rowStepV. stepU and stepV are per-pixel steps, and biasU
        // and biasV are added to a row start before trimming.
        int[] dst = renderer.pixels;

        // Nine loops follow, one for each pairing of stepU's sign with stepV's (zero, negative or
        // positive), and each returns when done. Before a row's pixel loop, each one trims the
        // span at both ends so that every texel it reads lies inside the sprite; that is why the
        // pixel loops index pixels with no bounds test. Every loop advances destIndex after each
        // row, and all but the one for two zero steps also advance texU or texV. These fields
        // therefore hold end-of-draw values once the call returns.
        if (stepU == 0) {
            // With both steps zero, every pixel of every row reads one texel. texU and texV are
            // used without biasU or biasV and are never advanced in this loop, so only destIndex
            // changes between rows.
            if (stepV == 0) {
                // row runs from the negative rowCount up to 0, so a rowCount of -4 draws four rows
                // and a rowCount of 0 or more draws none.
                for (int row = rowCount; row < 0; row++) {
                    // pos is the target index of the pixel being written; destIndex itself moves
                    // only by whole rows.
                    int pos = destIndex;
                    int srcU = texU;
                    int srcV = texV;
                    int span = spanCount;
                    // One range test settles the whole row, since neither coordinate changes along
                    // it. Example: a sprite 16 texels wide has an edge of 16 << 12 = 0x10000, so u
                    // 0xffff passes and u 0x10000 fails. When the texel is outside, the row is
                    // left unwritten rather than clamped.
                    if (srcU >= 0 && srcV >= 0 && srcU - (this.width << 12) < 0 && srcV - (this.height << 12) < 0) {
                        // No trimming is needed here because the single texel was tested above.
                        // All -spanCount pixels are drawn, and a spanCount of 0 or more draws
                        // none.
                        for (; span < 0; span++) {
                            // Dropping the 12 fraction bits gives the texel's column and row.
                            // Example: width 16, u 0x3800 and v 0x2000 give column 3 of row 2,
                            // which is index 2 * 16 + 3 = 35.
                            int srcIdx = (srcV >> 12) * this.width + (srcU >> 12);
                            int dstIdx = pos++;
                            // blend and mode stay fixed for the whole call, so every pixel takes
                            // the same branch. The tests are repeated for each pixel rather than
                            // chosen once outside the loops.
                            if (blend == 0) {
                                if (mode == 1) {
                                    // Copy mode writes the texel as it is, a 0 included, so under
                                    // blend 0 a transparent texel writes 0 into the target.
                                    dst[dstIdx] = pixels[srcIdx];
                                } else if (mode == 0) {
                                    int px = pixels[srcIdx++];
                                    // Tint: each channel is multiplied by its scale in a lane one
                                    // byte wider, and the top byte of the product is kept, so a
                                    // channel becomes c * scale / 256 rounded down. Example: red
                                    // 0x80 with tintRed 0x80 gives 0x40, and a scale of 0xff turns
                                    // 0xff into 0xfe. For scales from 0 to 0xff the red product
                                    // fits in 32 bits, >>> keeps its top bit from spreading, and
                                    // the result's top byte is 0.
                                    dst[dstIdx] = ((px & 0xff0000) * tintRed & ~0xffffff | (px & 0xff00) * tintGreen & 0xff0000
                                            | (px & 0xff) * tintBlue & 0xff00) >>> 8;
                                } else if (mode == 3) {
                                    // Saturated add: each channel of the texel and of blendColor
                                    // is summed and capped at 0xff, instead of carrying into the
                                    // channel above.
                                    int px = pixels[srcIdx++];
                                    int add = blendColor;
                                    // sum is the plain 32-bit sum. In it, an overflowing channel
                                    // has already carried 1 into the next channel up.
                                    int sum = px + add;
                                    // rb adds red and blue alone. Each has a spare bit above it in
                                    // the 0xff00ff layout, so red's carry lands on bit 24 and
                                    // blue's on bit 8 without reaching green.
                                    int rb = (px & 0xff00ff) + (add & 0xff00ff);
                                    // carry gathers the three carry bits. Red's and blue's come
                                    // from rb. Green's comes from sum - rb, which holds only the
                                    // green and top-byte sums, so its bit 16 is green's carry.
                                    int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                    // sum - carry removes each carry and leaves each channel's low
                                    // 8 bits. carry - (carry >>> 8) turns every carry bit into a
                                    // 0xff mask over the channel it came from, and the OR forces
                                    // that channel to 0xff. Example: red 0xf0 + 0x20 = 0x110 gives
                                    // carry 0x1000000 and mask 0xff0000, so red ends at 0xff while
                                    // green 0x10 + 0x10 stays 0x20.
                                    dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                                } else {
                                    // Any mode outside 0 to 3 throws IllegalArgumentException
                                    // here. The test sits inside the pixel loop, so it fires only
                                    // once a pixel is reached; a call whose rows are all trimmed
                                    // away returns without it.
                                    if (mode != 2) {
                                        throw new IllegalArgumentException();
                                    }
                                    // Fade has no zero test under blend 0, so a transparent texel
                                    // writes blendPremultiplied alone.
                                    int px = pixels[srcIdx];
                                    // Fade: red and blue share one multiply by alpha and green
                                    // gets its own, keeping alpha / 256 of each channel. blendPremultiplied
                                    // is then added without saturation. A channel sum above 0xff
                                    // spills into the next channel, so blendPremultiplied has to leave room
                                    // for the sprite's share, as the color * (256 - alpha) / 256
                                    // value built in drawSpriteSimple does.
                                    dst[dstIdx] = (((px & 0xff00ff) * blendAlpha & ~0xff00ff | (px & 0xff00) * blendAlpha & 0xff0000)
                                            >>> 8) + blendPremultiplied;
                                }
                            } else if (blend == 1) {
                                // Blend 1 leaves the target untouched wherever the texel is
                                // exactly 0, the class's transparent value, and writes all other
                                // texels.
                                if (mode == 1) {
                                    int px = pixels[srcIdx];
                                    if (px != 0) {
                                        dst[dstIdx] = px;
                                    }
                                } else if (mode == 0) {
                                    int px = pixels[srcIdx];
                                    if (px != 0) {
                                        // A tint whose colour bytes are all 0xff takes a mix path
                                        // instead: the tint step is dropped, and the texel is
                                        // weighed against the target by blendColor's top byte.
                                        // Other tints are mixed by blendAlpha when it is not 255,
                                        // and are written alone when it is 255.
                                        if ((blendColor & 0xffffff) == 0xffffff) {
                                            // a is 0 to 255 and ia = 256 - a is 1 to 256, so the
                                            // two weights always add up to 256.
                                            int a = blendColor >>> 24;
                                            int ia = 256 - a;
                                            int old = dst[dstIdx];
                                            // Red and blue share one multiply and green gets its
                                            // own. A weighted channel sum is at most 0xff * 256 =
                                            // 0xff00, so the lanes cannot spill into each other.
                                            // The masks keep each lane's high byte, and the shift
                                            // by 8 puts it back in place. Example: a of 0x80 mixes
                                            // texel red 0xff with target red 0 into 0xff * 0x80 /
                                            // 256 = 0x7f.
                                            dst[dstIdx] = ((px & 0xff00ff) * a + (old & 0xff00ff) * ia & ~0xff00ff)
                                                    + ((px & 0xff00) * a + (old & 0xff00) * ia & 0xff0000) >> 8;
                                        } else if (blendAlpha != 255) {
                                            // The texel is tinted first and then mixed with the
                                            // target, using the same lane arithmetic as the
                                            // white-tint path.
                                            int tinted = ((px & 0xff0000) * tintRed & ~0xffffff
                                                    | (px & 0xff00) * tintGreen & 0xff0000 | (px & 0xff) * tintBlue & 0xff00)
                                                    >>> 8;
                                            int old = dst[dstIdx];
                                            // blendAlpha weighs the tinted texel and invAlpha
                                            // weighs the old target pixel, each as a share of 256.
                                            dst[dstIdx] = ((tinted & 0xff00ff) * blendAlpha + (old & 0xff00ff) * invAlpha & ~0xff00ff)
                                                    + ((tinted & 0xff00) * blendAlpha + (old & 0xff00) * invAlpha & 0xff0000) >> 8;
                                        } else {
                                            // With blendAlpha 255 the target is not read, and the
                                            // tinted texel replaces it.
                                            dst[dstIdx] = ((px & 0xff0000) * tintRed & ~0xffffff
                                                    | (px & 0xff00) * tintGreen & 0xff0000 | (px & 0xff) * tintBlue & 0xff00)
                                                    >>> 8;
                                        }
                                    }
                                } else if (mode == 3) {
                                    int px = pixels[srcIdx];
                                    int add = blendColor;
                                    int sum = px + add;
                                    int rb = (px & 0xff00ff) + (add & 0xff00ff);
                                    int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                    int result = sum - carry | carry - (carry >>> 8);
                                    if (px == 0 && blendAlpha != 255) {
                                        int added = result;
                                        int old = dst[dstIdx];
                                        result = ((added & 0xff00ff) * blendAlpha + (old & 0xff00ff) * invAlpha & ~0xff00ff)
                                                + ((added & 0xff00) * blendAlpha + (old & 0xff00) * invAlpha & 0xff0000) >> 8;
                                    }
                                    // Every pixel reached is written here, zero texels included.
                                    dst[dstIdx] = result;
                                } else {
                                    if (mode != 2) {
                                        throw new IllegalArgumentException();
                                    }
                                    int px = pixels[srcIdx];
                                    // Zero texels leave the target as it is. Other texels keep
                                    // blendAlpha / 256 of each channel and then have
                                    // blendPremultiplied added.
                                    if (px != 0) {
                                        int redBlue = (px & 0xff00ff) * blendAlpha & ~0xff00ff;
                                        int green = (px & 0xff00) * blendAlpha & 0xff0000;
                                        dst[dstIdx++] = ((redBlue | green) >>> 8) + blendPremultiplied;
                                    }
                                }
                            } else {
                                // Only blend 2 gets past this test; any other value throws on the
                                // first pixel reached.
                                if (blend != 2) {
                                    throw new IllegalArgumentException();
                                }
                                // Blend 2 adds the texel onto the target with the same saturating
                                // lane trick, so channels can only brighten, and they stop at
                                // 0xff.
                                if (mode == 1) {
                                    int px = pixels[srcIdx];
                                    if (px != 0) {
                                        int old = dst[dstIdx];
                                        // Here the old target pixel plays the part that blendColor
                                        // plays in mode 3.
                                        int sum = px + old;
                                        int rb = (px & 0xff00ff) + (old & 0xff00ff);
                                        int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                        dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                                    }
                                } else if (mode == 0) {
                                    // The texel is tinted first, and the tinted value is then
                                    // added onto the target with saturation.
                                    int px = pixels[srcIdx];
                                    if (px != 0) {
                                        int tinted = ((px & 0xff0000) * tintRed & ~0xffffff | (px & 0xff00) * tintGreen & 0xff0000
                                                | (px & 0xff) * tintBlue & 0xff00) >>> 8;
                                        int old = dst[dstIdx];
                                        int sum = tinted + old;
                                        int rb = (tinted & 0xff00ff) + (old & 0xff00ff);
                                        int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                        dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                                    }
                                } else if (mode == 3) {
                                    // Two saturated adds in a row: blendColor onto the texel, then
                                    // that result onto the target. There is no zero test in this
                                    // branch, so a texel of 0 still adds blendColor.
                                    int px = pixels[srcIdx];
                                    int add = blendColor;
                                    int sum = px + add;
                                    int rb = (px & 0xff00ff) + (add & 0xff00ff);
                                    int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                    int added = sum - carry | carry - (carry >>> 8);
                                    int old = dst[dstIdx];
                                    // The second add repeats the same carry arithmetic with the
                                    // target as the other operand, so a channel capped at 0xff by
                                    // the first add stays at 0xff.
                                    int sum2 = added + old;
                                    int rb2 = (added & 0xff00ff) + (old & 0xff00ff);
                                    int carry2 = (rb2 & 0x1000100) + (sum2 - rb2 & 0x10000);
                                    dst[dstIdx] = sum2 - carry2 | carry2 - (carry2 >>> 8);
                                } else if (mode == 2) {
                                    int px = pixels[srcIdx];
                                    if (px != 0) {
                                        // The faded texel, with blendPremultiplied already
                                        // included, is what gets added onto the target, and only
                                        // this second add is capped.
                                        int faded = (((px & 0xff00ff) * blendAlpha & ~0xff00ff | (px & 0xff00) * blendAlpha & 0xff0000)
                                                >>> 8) + blendPremultiplied;
                                        int old = dst[dstIdx];
                                        int sum = faded + old;
                                        int rb = (faded & 0xff00ff) + (old & 0xff00ff);
                                        int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                        dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                                    }
                                }
                            }
                        }
                    }
                    // destIndex advances on every row, drawn or not, so later rows land on the right
                    // screen line.
                    destIndex += rowStride;
                }
                return;
            }

            // stepU is 0 and stepV is negative, so u is fixed along each row and v falls. A row
            // can therefore start at or past the bottom edge and can run below v = 0 at its end;
            // both cases are trimmed before drawing.
            if (stepV < 0) {
                for (int row = rowCount; row < 0; row++) {
                    int pos = destIndex;
                    int srcU = texU;
                    // biasV shifts the start of each row in v. u stays fixed along the row because
                    // stepU is 0.
                    int srcV = texV + biasV;
                    int span = spanCount;
                    // Since u does not change along the row, one test of it settles the whole row;
                    // only v needs trimming.
                    if (srcU >= 0 && srcU - (this.width << 12) < 0) {
                        int overV;
                        if ((overV = srcV - (this.height << 12)) >= 0) {
                            // overV is how far v starts at or past the bottom edge. With stepV
                            // negative, (stepV - overV) / stepV equals overV / -stepV + 1 rounded
                            // down, which is the fewest steps that bring v below height <<
                            // 12. Example: edge 0x10000, v 0x10800 and stepV -0x400 give 3 steps
                            // and v 0xfc00. Two steps would stop at 0x10000, still outside.
                            int stepsV = (stepV - overV) / stepV;
                            // span, v and pos move by the same count, so the counter, the texture
                            // position and the target position stay in step. The target pixels
                            // passed over keep their old values.
                            span += stepsV;
                            srcV += stepV * stepsV;
                            pos += stepsV;
                        }
                        int boundV;
                        // boundV is minus the number of pixels for which v stays at or above 0.
                        // With stepV negative, (v - stepV) / stepV equals -(v / -stepV + 1),
                        // rounded toward zero. Example: v 0x1000 and stepV -0x400 give -5, for v
                        // from 0x1000 down to 0. A v already below 0 gives 0 or more, and the row
                        // draws nothing.
                        if ((boundV = (srcV - stepV) / stepV) > span) {
                            // Taking the larger of two negative counts keeps the shorter run, so
                            // the row stops at whichever comes first: its own end, or v falling
                            // below 0.
                            span = boundV;
                        }
                        // Each pass writes one pixel; v then steps down while u stays put.
                        for (; span < 0; span++) {
                            int srcIdx = (srcV >> 12) * this.width + (srcU >> 12);
                            int dstIdx = pos++;
                            if (blend == 0) {
                                if (mode == 1) {
                                    dst[dstIdx] = pixels[srcIdx];
                                } else if (mode == 0) {
                                    int px = pixels[srcIdx++];
                                    // Example of this tint: texel 0x00ffffff with tintRed 0x80,
                                    // tintGreen 0x40 and tintBlue 0 becomes 0x007f3f00.
                                    dst[dstIdx] = ((px & 0xff0000) * tintRed & ~0xffffff | (px & 0xff00) * tintGreen & 0xff0000
                                            | (px & 0xff) * tintBlue & 0xff00) >>> 8;
                                } else if (mode == 3) {
                                    int px = pixels[srcIdx++];
                                    int add = blendColor;
                                    int sum = px + add;
                                    int rb = (px & 0xff00ff) + (add & 0xff00ff);
                                    int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                    // Example of a blue overflow: 0xf0 + 0x20 sets bit 8 of both
                                    // sum and rb, so carry becomes 0x100. sum - carry leaves blue
                                    // at 0x10, and the mask 0xff caps it at 0xff.
                                    dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                                } else {
                                    if (mode != 2) {
                                        throw new IllegalArgumentException();
                                    }
                                    int px = pixels[srcIdx];
                                    // Example: blendAlpha 0x40 keeps 0x20 of a texel red of 0x80,
                                    // and blendPremultiplied's red is then added with no cap.
                                    dst[dstIdx] = (((px & 0xff00ff) * blendAlpha & ~0xff00ff | (px & 0xff00) * blendAlpha & 0xff0000)
                                            >>> 8) + blendPremultiplied;
                                }
                            } else if (blend == 1) {
                                if (mode == 1) {
                                    int px = pixels[srcIdx];
                                    if (px != 0) {
                                        dst[dstIdx] = px;
                                    }
                                } else if (mode == 0) {
                                    int px = pixels[srcIdx];
                                    if (px != 0) {
                                        if ((blendColor & 0xffffff) == 0xffffff) {
                                            int a = blendColor >>> 24;
                                            int ia = 256 - a;
                                            int old = dst[dstIdx];
                                            // Example: a of 0xc0 and ia of 0x40 mix texel green
                                            // 0x40 with target green 0xc0 into (0x40 * 0xc0 + 0xc0
                                            // * 0x40) / 256 = 0x60.
                                            dst[dstIdx] = ((px & 0xff00ff) * a + (old & 0xff00ff) * ia & ~0xff00ff)
                                                    + ((px & 0xff00) * a + (old & 0xff00) * ia & 0xff0000) >> 8;
                                        } else if (blendAlpha != 255) {
                                            int tinted = ((px & 0xff0000) * tintRed & ~0xffffff
                                                    | (px & 0xff00) * tintGreen & 0xff0000 | (px & 0xff) * tintBlue & 0xff00)
                                                    >>> 8;
                                            int old = dst[dstIdx];
                                            dst[dstIdx] = ((tinted & 0xff00ff) * blendAlpha + (old & 0xff00ff) * invAlpha & ~0xff00ff)
                                                    + ((tinted & 0xff00) * blendAlpha + (old & 0xff00) * invAlpha & 0xff0000) >> 8;
                                        } else {
                                            dst[dstIdx] = ((px & 0xff0000) * tintRed & ~0xffffff
                                                    | (px & 0xff00) * tintGreen & 0xff0000 | (px & 0xff) * tintBlue & 0xff00)
                                                    >>> 8;
                                        }
                                    }
                                } else if (mode == 3) {
                                    int px = pixels[srcIdx];
                                    int add = blendColor;
                                    int sum = px + add;
                                    int rb = (px & 0xff00ff) + (add & 0xff00ff);
                                    int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                    int result = sum - carry | carry - (carry >>> 8);
                                    if (px == 0 && blendAlpha != 255) {
                                        int added = result;
                                        int old = dst[dstIdx];
                                        result = ((added & 0xff00ff) * blendAlpha + (old & 0xff00ff) * invAlpha & ~0xff00ff)
                                                + ((added & 0xff00) * blendAlpha + (old & 0xff00) * invAlpha & 0xff0000) >> 8;
                                    }
                                    dst[dstIdx] = result;
                                } else {
                                    if (mode != 2) {
                                        throw new IllegalArgumentException();
                                    }
                                    int px = pixels[srcIdx];
                                    if (px != 0) {
                                        int redBlue = (px & 0xff00ff) * blendAlpha & ~0xff00ff;
                                        int green = (px & 0xff00) * blendAlpha & 0xff0000;
                                        dst[dstIdx++] = ((redBlue | green) >>> 8) + blendPremultiplied;
                                    }
                                }
                            } else {
                                if (blend != 2) {
                                    throw new IllegalArgumentException();
                                }
                                if (mode == 1) {
                                    int px = pixels[srcIdx];
                                    if (px != 0) {
                                        int old = dst[dstIdx];
                                        int sum = px + old;
                                        int rb = (px & 0xff00ff) + (old & 0xff00ff);
                                        int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                        // Example: target 0x00406080 plus texel 0x00c02010 gives
                                        // 0x00ff8090. Red reaches 0x100 and is capped, while green
                                        // and blue add normally.
                                        dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                                    }
                                } else if (mode == 0) {
                                    int px = pixels[srcIdx];
                                    if (px != 0) {
                                        int tinted = ((px & 0xff0000) * tintRed & ~0xffffff | (px & 0xff00) * tintGreen & 0xff0000
                                                | (px & 0xff) * tintBlue & 0xff00) >>> 8;
                                        int old = dst[dstIdx];
                                        int sum = tinted + old;
                                        int rb = (tinted & 0xff00ff) + (old & 0xff00ff);
                                        int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                        dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                                    }
                                } else if (mode == 3) {
                                    int px = pixels[srcIdx];
                                    int add = blendColor;
                                    int sum = px + add;
                                    int rb = (px & 0xff00ff) + (add & 0xff00ff);
                                    int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                    int added = sum - carry | carry - (carry >>> 8);
                                    int old = dst[dstIdx];
                                    int sum2 = added + old;
                                    int rb2 = (added & 0xff00ff) + (old & 0xff00ff);
                                    int carry2 = (rb2 & 0x1000100) + (sum2 - rb2 & 0x10000);
                                    // Example of a green overflow: 0xf0 + 0x20 in green leaves rb
                                    // untouched, so sum - rb is 0x11000. Its bit 16 becomes the
                                    // carry, and green is capped at 0xff.
                                    dst[dstIdx] = sum2 - carry2 | carry2 - (carry2 >>> 8);
                                } else if (mode == 2) {
                                    int px = pixels[srcIdx];
                                    if (px != 0) {
                                        int faded = (((px & 0xff00ff) * blendAlpha & ~0xff00ff | (px & 0xff00) * blendAlpha & 0xff0000)
                                                >>> 8) + blendPremultiplied;
                                        int old = dst[dstIdx];
                                        int sum = faded + old;
                                        int rb = (faded & 0xff00ff) + (old & 0xff00ff);
                                        int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                        dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                                    }
                                }
                            }
                            // Only v advances per pixel, by its negative step; u was fixed for the
                            // row above.
                            srcV += stepV;
                        }
                    }
                    // texU carries the row-to-row change in u, and destIndex moves by rowStride to
                    // the next target row.
                    texU += rowStepU;
                    destIndex += rowStride;
                }
                return;
            }

            // stepU is 0 and stepV is positive, so v rises along each row. A row can start above
            // the sprite with v below 0, and can run past height << 12 at its end.
            for (int row = rowCount; row < 0; row++) {
                int pos = destIndex;
                int srcU = texU;
                // biasV is added to each row's start before trimming, as in the loop above.
                int srcV = texV + biasV;
                int span = spanCount;
                if (srcU >= 0 && srcU - (this.width << 12) < 0) {
                    // Only a negative v needs lifting at the start. A v at or past the bottom edge
                    // is instead caught by boundV below, which then comes out as 0 or more.
                    if (srcV < 0) {
                        // stepsV = (stepV - 1 - v) / stepV is -v / stepV rounded up: the fewest
                        // steps that lift v to 0 or above. Example: v -0x900 and stepV 0x400 give
                        // 0xcff / 0x400 = 3 and v 0x300; two steps would stop at -0x100.
                        int stepsV = (stepV - 1 - srcV) / stepV;
                        span += stepsV;
                        srcV += stepV * stepsV;
                        pos += stepsV;
                    }
                    int boundV;
                    // This is minus the number of steps for which v stays below height <<
                    // 12. Example: edge 0x10000, v 0x300 and stepV 0x400 give -64, and the last
                    // texel row read is 0xff00 >> 12 = 15. A v already at or past the edge gives 0
                    // or more, and the row is skipped.
                    if ((boundV = (1 + srcV - (this.height << 12) - stepV) / stepV) > span) {
                        // This cap comes after the start trim, so it counts only the pixels left
                        // from the lifted v.
                        span = boundV;
                    }
                    for (; span < 0; span++) {
                        // v changes along the row while u does not, so the column srcU >> 12 is
                        // the same for every pixel of the row.
                        int srcIdx = (srcV >> 12) * this.width + (srcU >> 12);
                        int dstIdx = pos++;
                        if (blend == 0) {
                            if (mode == 1) {
                                dst[dstIdx] = pixels[srcIdx];
                            } else if (mode == 0) {
                                int px = pixels[srcIdx++];
                                dst[dstIdx] = ((px & 0xff0000) * tintRed & ~0xffffff | (px & 0xff00) * tintGreen & 0xff0000
                                        | (px & 0xff) * tintBlue & 0xff00) >>> 8;
                            } else if (mode == 3) {
                                int px = pixels[srcIdx++];
                                int add = blendColor;
                                int sum = px + add;
                                int rb = (px & 0xff00ff) + (add & 0xff00ff);
                                int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                            } else {
                                if (mode != 2) {
                                    throw new IllegalArgumentException();
                                }
                                int px = pixels[srcIdx];
                                // The fade uses two separate multiplies because green's product,
                                // placed at bits 8 to 23, would overlap both the red and blue
                                // lanes.
                                dst[dstIdx] = (((px & 0xff00ff) * blendAlpha & ~0xff00ff | (px & 0xff00) * blendAlpha & 0xff0000)
                                        >>> 8) + blendPremultiplied;
                            }
                        } else if (blend == 1) {
                            if (mode == 1) {
                                int px = pixels[srcIdx];
                                if (px != 0) {
                                    dst[dstIdx] = px;
                                }
                            } else if (mode == 0) {
                                int px = pixels[srcIdx];
                                if (px != 0) {
                                    if ((blendColor & 0xffffff) == 0xffffff) {
                                        int a = blendColor >>> 24;
                                        int ia = 256 - a;
                                        int old = dst[dstIdx];
                                        dst[dstIdx] = ((px & 0xff00ff) * a + (old & 0xff00ff) * ia & ~0xff00ff)
                                                + ((px & 0xff00) * a + (old & 0xff00) * ia & 0xff0000) >> 8;
                                    } else if (blendAlpha != 255) {
                                        int tinted = ((px & 0xff0000) * tintRed & ~0xffffff
                                                | (px & 0xff00) * tintGreen & 0xff0000 | (px & 0xff) * tintBlue & 0xff00)
                                                >>> 8;
                                        int old = dst[dstIdx];
                                        dst[dstIdx] = ((tinted & 0xff00ff) * blendAlpha + (old & 0xff00ff) * invAlpha & ~0xff00ff)
                                                + ((tinted & 0xff00) * blendAlpha + (old & 0xff00) * invAlpha & 0xff0000) >> 8;
                                    } else {
                                        dst[dstIdx] = ((px & 0xff0000) * tintRed & ~0xffffff
                                                | (px & 0xff00) * tintGreen & 0xff0000 | (px & 0xff) * tintBlue & 0xff00)
                                                >>> 8;
                                    }
                                }
                            } else if (mode == 3) {
                                int px = pixels[srcIdx];
                                int add = blendColor;
                                int sum = px + add;
                                int rb = (px & 0xff00ff) + (add & 0xff00ff);
                                int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                int result = sum - carry | carry - (carry >>> 8);
                                if (px == 0 && blendAlpha != 255) {
                                    int added = result;
                                    int old = dst[dstIdx];
                                    result = ((added & 0xff00ff) * blendAlpha + (old & 0xff00ff) * invAlpha & ~0xff00ff)
                                            + ((added & 0xff00) * blendAlpha + (old & 0xff00) * invAlpha & 0xff0000) >> 8;
                                }
                                dst[dstIdx] = result;
                            } else {
                                if (mode != 2) {
                                    throw new IllegalArgumentException();
                                }
                                int px = pixels[srcIdx];
                                if (px != 0) {
                                    int redBlue = (px & 0xff00ff) * blendAlpha & ~0xff00ff;
                                    int green = (px & 0xff00) * blendAlpha & 0xff0000;
                                    dst[dstIdx++] = ((redBlue | green) >>> 8) + blendPremultiplied;
                                }
                            }
                        } else {
                            if (blend != 2) {
                                throw new IllegalArgumentException();
                            }
                            if (mode == 1) {
                                int px = pixels[srcIdx];
                                if (px != 0) {
                                    int old = dst[dstIdx];
                                    int sum = px + old;
                                    int rb = (px & 0xff00ff) + (old & 0xff00ff);
                                    int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                    dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                                }
                            } else if (mode == 0) {
                                int px = pixels[srcIdx];
                                if (px != 0) {
                                    int tinted = ((px & 0xff0000) * tintRed & ~0xffffff | (px & 0xff00) * tintGreen & 0xff0000
                                            | (px & 0xff) * tintBlue & 0xff00) >>> 8;
                                    int old = dst[dstIdx];
                                    int sum = tinted + old;
                                    int rb = (tinted & 0xff00ff) + (old & 0xff00ff);
                                    int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                    dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                                }
                            } else if (mode == 3) {
                                int px = pixels[srcIdx];
                                int add = blendColor;
                                int sum = px + add;
                                int rb = (px & 0xff00ff) + (add & 0xff00ff);
                                int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                int added = sum - carry | carry - (carry >>> 8);
                                int old = dst[dstIdx];
                                int sum2 = added + old;
                                int rb2 = (added & 0xff00ff) + (old & 0xff00ff);
                                int carry2 = (rb2 & 0x1000100) + (sum2 - rb2 & 0x10000);
                                dst[dstIdx] = sum2 - carry2 | carry2 - (carry2 >>> 8);
                            } else if (mode == 2) {
                                int px = pixels[srcIdx];
                                if (px != 0) {
                                    int faded = (((px & 0xff00ff) * blendAlpha & ~0xff00ff | (px & 0xff00) * blendAlpha & 0xff0000)
                                            >>> 8) + blendPremultiplied;
                                    int old = dst[dstIdx];
                                    int sum = faded + old;
                                    int rb = (faded & 0xff00ff) + (old & 0xff00ff);
                                    int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                    dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                                }
                            }
                        }
                        // v steps up by stepV after each pixel. The boundV cap above keeps it
                        // below height << 12 for every pixel drawn.
                        srcV += stepV;
                    }
                }
                texU += rowStepU;
                destIndex += rowStride;
            }
            return;
        }

        // stepU is negative, so u falls along each row. The three loops below trim u against width
        // << 12 at a row's start and against 0 at its end, then deal with v according to its sign.
        if (stepU < 0) {
            // With stepV also 0, v is fixed for the row and only u is trimmed.
            if (stepV == 0) {
                for (int row = rowCount; row < 0; row++) {
                    int pos = destIndex;
                    // biasU shifts each row's start in u. texV is used as it is because v does not
                    // move along the row.
                    int srcU = texU + biasU;
                    int srcV = texV;
                    int span = spanCount;
                    // v is constant along the row, so this one test decides whether any pixel of
                    // the row can be drawn.
                    if (srcV >= 0 && srcV - (this.height << 12) < 0) {
                        int overU;
                        if ((overU = srcU - (this.width << 12)) >= 0) {
                            // Same count as for v above: the fewest steps that bring u below
                            // width << 12.
                            int stepsU = (stepU - overU) / stepU;
                            // Example: width 8 gives an edge of 0x8000. u 0x9000 with stepU -0x800
                            // has overU 0x1000 and needs 3 steps to reach 0x7800, the first u
                            // inside.
                            span += stepsU;
                            srcU += stepU * stepsU;
                            pos += stepsU;
                        }
                        int boundU;
                        // boundU is minus the number of pixels while u stays at or above 0.
                        // Example: u 0x7800 with stepU -0x800 gives (0x7800 + 0x800) / -0x800 =
                        // -16, for u from 0x7800 down to 0.
                        if ((boundU = (srcU - stepU) / stepU) > span) {
                            span = boundU;
                        }
                        for (; span < 0; span++) {
                            // v is fixed, so the pixels along this row differ only in their
                            // column, srcU >> 12.
                            int srcIdx = (srcV >> 12) * this.width + (srcU >> 12);
                            int dstIdx = pos++;
                            if (blend == 0) {
                                if (mode == 1) {
                                    dst[dstIdx] = pixels[srcIdx];
                                } else if (mode == 0) {
                                    int px = pixels[srcIdx++];
                                    dst[dstIdx] = ((px & 0xff0000) * tintRed & ~0xffffff | (px & 0xff00) * tintGreen & 0xff0000
                                            | (px & 0xff) * tintBlue & 0xff00) >>> 8;
                                } else if (mode == 3) {
                                    int px = pixels[srcIdx++];
                                    int add = blendColor;
                                    int sum = px + add;
                                    int rb = (px & 0xff00ff) + (add & 0xff00ff);
                                    int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                    dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                                } else {
                                    if (mode != 2) {
                                        throw new IllegalArgumentException();
                                    }
                                    int px = pixels[srcIdx];
                                    dst[dstIdx] = (((px & 0xff00ff) * blendAlpha & ~0xff00ff | (px & 0xff00) * blendAlpha & 0xff0000)
                                            >>> 8) + blendPremultiplied;
                                }
                            } else if (blend == 1) {
                                if (mode == 1) {
                                    int px = pixels[srcIdx];
                                    if (px != 0) {
                                        dst[dstIdx] = px;
                                    }
                                } else if (mode == 0) {
                                    int px = pixels[srcIdx];
                                    if (px != 0) {
                                        if ((blendColor & 0xffffff) == 0xffffff) {
                                            int a = blendColor >>> 24;
                                            int ia = 256 - a;
                                            int old = dst[dstIdx];
                                            dst[dstIdx] = ((px & 0xff00ff) * a + (old & 0xff00ff) * ia & ~0xff00ff)
                                                    + ((px & 0xff00) * a + (old & 0xff00) * ia & 0xff0000) >> 8;
                                        } else if (blendAlpha != 255) {
                                            int tinted = ((px & 0xff0000) * tintRed & ~0xffffff
                                                    | (px & 0xff00) * tintGreen & 0xff0000 | (px & 0xff) * tintBlue & 0xff00)
                                                    >>> 8;
                                            int old = dst[dstIdx];
                                            dst[dstIdx] = ((tinted & 0xff00ff) * blendAlpha + (old & 0xff00ff) * invAlpha & ~0xff00ff)
                                                    + ((tinted & 0xff00) * blendAlpha + (old & 0xff00) * invAlpha & 0xff0000) >> 8;
                                        } else {
                                            dst[dstIdx] = ((px & 0xff0000) * tintRed & ~0xffffff
                                                    | (px & 0xff00) * tintGreen & 0xff0000 | (px & 0xff) * tintBlue & 0xff00)
                                                    >>> 8;
                                        }
                                    }
                                } else if (mode == 3) {
                                    int px = pixels[srcIdx];
                                    int add = blendColor;
                                    int sum = px + add;
                                    int rb = (px & 0xff00ff) + (add & 0xff00ff);
                                    int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                    int result = sum - carry | carry - (carry >>> 8);
                                    if (px == 0 && blendAlpha != 255) {
                                        int added = result;
                                        int old = dst[dstIdx];
                                        result = ((added & 0xff00ff) * blendAlpha + (old & 0xff00ff) * invAlpha & ~0xff00ff)
                                                + ((added & 0xff00) * blendAlpha + (old & 0xff00) * invAlpha & 0xff0000) >> 8;
                                    }
                                    dst[dstIdx] = result;
                                } else {
                                    if (mode != 2) {
                                        throw new IllegalArgumentException();
                                    }
                                    int px = pixels[srcIdx];
                                    if (px != 0) {
                                        int redBlue = (px & 0xff00ff) * blendAlpha & ~0xff00ff;
                                        int green = (px & 0xff00) * blendAlpha & 0xff0000;
                                        dst[dstIdx++] = ((redBlue | green) >>> 8) + blendPremultiplied;
                                    }
                                }
                            } else {
                                if (blend != 2) {
                                    throw new IllegalArgumentException();
                                }
                                if (mode == 1) {
                                    int px = pixels[srcIdx];
                                    if (px != 0) {
                                        int old = dst[dstIdx];
                                        int sum = px + old;
                                        int rb = (px & 0xff00ff) + (old & 0xff00ff);
                                        int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                        dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                                    }
                                } else if (mode == 0) {
                                    int px = pixels[srcIdx];
                                    if (px != 0) {
                                        int tinted = ((px & 0xff0000) * tintRed & ~0xffffff | (px & 0xff00) * tintGreen & 0xff0000
                                                | (px & 0xff) * tintBlue & 0xff00) >>> 8;
                                        int old = dst[dstIdx];
                                        int sum = tinted + old;
                                        int rb = (tinted & 0xff00ff) + (old & 0xff00ff);
                                        int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                        dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                                    }
                                } else if (mode == 3) {
                                    int px = pixels[srcIdx];
                                    int add = blendColor;
                                    int sum = px + add;
                                    int rb = (px & 0xff00ff) + (add & 0xff00ff);
                                    int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                    int added = sum - carry | carry - (carry >>> 8);
                                    int old = dst[dstIdx];
                                    int sum2 = added + old;
                                    int rb2 = (added & 0xff00ff) + (old & 0xff00ff);
                                    int carry2 = (rb2 & 0x1000100) + (sum2 - rb2 & 0x10000);
                                    dst[dstIdx] = sum2 - carry2 | carry2 - (carry2 >>> 8);
                                } else if (mode == 2) {
                                    int px = pixels[srcIdx];
                                    if (px != 0) {
                                        int faded = (((px & 0xff00ff) * blendAlpha & ~0xff00ff | (px & 0xff00) * blendAlpha & 0xff0000)
                                                >>> 8) + blendPremultiplied;
                                        int old = dst[dstIdx];
                                        int sum = faded + old;
                                        int rb = (faded & 0xff00ff) + (old & 0xff00ff);
                                        int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                        dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                                    }
                                }
                            }
                            // u steps down by its negative step after each pixel.
                            srcU += stepU;
                        }
                    }
                    texV += rowStepV;
                    destIndex += rowStride;
                }
                return;
            }

            // Both steps are negative; u is trimmed first, then v. Each cap fixes where the run
            // stops, as a count up to 0. Each later trim only moves the start forward along the
            // same line, so a stop point set by an earlier cap still holds.
            if (stepV < 0) {
                for (int row = rowCount; row < 0; row++) {
                    int pos = destIndex;
                    int srcU = texU + biasU;
                    int srcV = texV + biasV;
                    int span = spanCount;
                    int overU;
                    // The u trim moves v by the same number of steps, so both coordinates still
                    // name the same point on the texture line. The v tests below see the moved v.
                    if ((overU = srcU - (this.width << 12)) >= 0) {
                        int stepsU = (stepU - overU) / stepU;
                        span += stepsU;
                        srcU += stepU * stepsU;
                        srcV += stepV * stepsU;
                        pos += stepsU;
                    }
                    int boundU;
                    // boundU is taken from the u left after the first trim.
                    if ((boundU = (srcU - stepU) / stepU) > span) {
                        span = boundU;
                    }
                    int overV;
                    // overV is measured after the u trim. If v still starts at or past the bottom
                    // edge, this trim also moves u further toward 0, which stays within the stop
                    // that boundU already set.
                    if ((overV = srcV - (this.height << 12)) >= 0) {
                        int stepsV = (stepV - overV) / stepV;
                        span += stepsV;
                        srcU += stepU * stepsV;
                        srcV += stepV * stepsV;
                        pos += stepsV;
                    }
                    int boundV;
                    // boundV is the last cap. span now ends at whichever limit comes first: the
                    // row's end, u reaching 0, or v reaching 0.
                    if ((boundV = (srcV - stepV) / stepV) > span) {
                        span = boundV;
                    }
                    for (; span < 0; span++) {
                        // Both coordinates change along the row, so the index is rebuilt from both
                        // on every pixel.
                        int srcIdx = (srcV >> 12) * this.width + (srcU >> 12);
                        int dstIdx = pos++;
                        if (blend == 0) {
                            if (mode == 1) {
                                dst[dstIdx] = pixels[srcIdx];
                            } else if (mode == 0) {
                                int px = pixels[srcIdx++];
                                dst[dstIdx] = ((px & 0xff0000) * tintRed & ~0xffffff | (px & 0xff00) * tintGreen & 0xff0000
                                        | (px & 0xff) * tintBlue & 0xff00) >>> 8;
                            } else if (mode == 3) {
                                int px = pixels[srcIdx++];
                                int add = blendColor;
                                int sum = px + add;
                                int rb = (px & 0xff00ff) + (add & 0xff00ff);
                                int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                            } else {
                                if (mode != 2) {
                                    throw new IllegalArgumentException();
                                }
                                int px = pixels[srcIdx];
                                dst[dstIdx] = (((px & 0xff00ff) * blendAlpha & ~0xff00ff | (px & 0xff00) * blendAlpha & 0xff0000)
                                        >>> 8) + blendPremultiplied;
                            }
                        } else if (blend == 1) {
                            if (mode == 1) {
                                int px = pixels[srcIdx];
                                if (px != 0) {
                                    dst[dstIdx] = px;
                                }
                            } else if (mode == 0) {
                                int px = pixels[srcIdx];
                                if (px != 0) {
                                    if ((blendColor & 0xffffff) == 0xffffff) {
                                        int a = blendColor >>> 24;
                                        int ia = 256 - a;
                                        int old = dst[dstIdx];
                                        dst[dstIdx] = ((px & 0xff00ff) * a + (old & 0xff00ff) * ia & ~0xff00ff)
                                                + ((px & 0xff00) * a + (old & 0xff00) * ia & 0xff0000) >> 8;
                                    } else if (blendAlpha != 255) {
                                        int tinted = ((px & 0xff0000) * tintRed & ~0xffffff
                                                | (px & 0xff00) * tintGreen & 0xff0000 | (px & 0xff) * tintBlue & 0xff00)
                                                >>> 8;
                                        int old = dst[dstIdx];
                                        dst[dstIdx] = ((tinted & 0xff00ff) * blendAlpha + (old & 0xff00ff) * invAlpha & ~0xff00ff)
                                                + ((tinted & 0xff00) * blendAlpha + (old & 0xff00) * invAlpha & 0xff0000) >> 8;
                                    } else {
                                        dst[dstIdx] = ((px & 0xff0000) * tintRed & ~0xffffff
                                                | (px & 0xff00) * tintGreen & 0xff0000 | (px & 0xff) * tintBlue & 0xff00)
                                                >>> 8;
                                    }
                                }
                            } else if (mode == 3) {
                                int px = pixels[srcIdx];
                                int add = blendColor;
                                int sum = px + add;
                                int rb = (px & 0xff00ff) + (add & 0xff00ff);
                                int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                int result = sum - carry | carry - (carry >>> 8);
                                if (px == 0 && blendAlpha != 255) {
                                    int added = result;
                                    int old = dst[dstIdx];
                                    result = ((added & 0xff00ff) * blendAlpha + (old & 0xff00ff) * invAlpha & ~0xff00ff)
                                            + ((added & 0xff00) * blendAlpha + (old & 0xff00) * invAlpha & 0xff0000) >> 8;
                                }
                                dst[dstIdx] = result;
                            } else {
                                if (mode != 2) {
                                    throw new IllegalArgumentException();
                                }
                                int px = pixels[srcIdx];
                                if (px != 0) {
                                    int redBlue = (px & 0xff00ff) * blendAlpha & ~0xff00ff;
                                    int green = (px & 0xff00) * blendAlpha & 0xff0000;
                                    dst[dstIdx++] = ((redBlue | green) >>> 8) + blendPremultiplied;
                                }
                            }
                        } else {
                            if (blend != 2) {
                                throw new IllegalArgumentException();
                            }
                            if (mode == 1) {
                                int px = pixels[srcIdx];
                                if (px != 0) {
                                    int old = dst[dstIdx];
                                    int sum = px + old;
                                    int rb = (px & 0xff00ff) + (old & 0xff00ff);
                                    int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                    dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                                }
                            } else if (mode == 0) {
                                int px = pixels[srcIdx];
                                if (px != 0) {
                                    int tinted = ((px & 0xff0000) * tintRed & ~0xffffff | (px & 0xff00) * tintGreen & 0xff0000
                                            | (px & 0xff) * tintBlue & 0xff00) >>> 8;
                                    int old = dst[dstIdx];
                                    int sum = tinted + old;
                                    int rb = (tinted & 0xff00ff) + (old & 0xff00ff);
                                    int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                    dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                                }
                            } else if (mode == 3) {
                                int px = pixels[srcIdx];
                                int add = blendColor;
                                int sum = px + add;
                                int rb = (px & 0xff00ff) + (add & 0xff00ff);
                                int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                int added = sum - carry | carry - (carry >>> 8);
                                int old = dst[dstIdx];
                                int sum2 = added + old;
                                int rb2 = (added & 0xff00ff) + (old & 0xff00ff);
                                int carry2 = (rb2 & 0x1000100) + (sum2 - rb2 & 0x10000);
                                dst[dstIdx] = sum2 - carry2 | carry2 - (carry2 >>> 8);
                            } else if (mode == 2) {
                                int px = pixels[srcIdx];
                                if (px != 0) {
                                    int faded = (((px & 0xff00ff) * blendAlpha & ~0xff00ff | (px & 0xff00) * blendAlpha & 0xff0000)
                                            >>> 8) + blendPremultiplied;
                                    int old = dst[dstIdx];
                                    int sum = faded + old;
                                    int rb = (faded & 0xff00ff) + (old & 0xff00ff);
                                    int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                    dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                                }
                            }
                        }
                        // Both coordinates advance on every pixel. The trims above keep every
                        // index built from them inside pixels.
                        srcU += stepU;
                        srcV += stepV;
                    }
                    // texU, texV and destIndex all advance, so the next row starts one row further
                    // along both the texture and the target.
                    texU += rowStepU;
                    texV += rowStepV;
                    destIndex += rowStride;
                }
                return;
            }

            // stepU is negative and stepV is positive. u is trimmed against the right edge and 0
            // as above, and v against 0 at the start and height << 12 at the end.
            for (int row = rowCount; row < 0; row++) {
                int pos = destIndex;
                int srcU = texU + biasU;
                int srcV = texV + biasV;
                int span = spanCount;
                int overU;
                // If u starts at or past the right edge, v moves by the same number of steps,
                // which can take it from below 0 toward 0.
                if ((overU = srcU - (this.width << 12)) >= 0) {
                    int stepsU = (stepU - overU) / stepU;
                    span += stepsU;
                    srcU += stepU * stepsU;
                    srcV += stepV * stepsU;
                    pos += stepsU;
                }
                int boundU;
                if ((boundU = (srcU - stepU) / stepU) > span) {
                    span = boundU;
                }
                // A v still below 0 after the u trim is lifted with the rounded-up count. u moves
                // by the same steps, further toward 0, and stays within the stop set by boundU.
                if (srcV < 0) {
                    int stepsV = (stepV - 1 - srcV) / stepV;
                    span += stepsV;
                    srcU += stepU * stepsV;
                    srcV += stepV * stepsV;
                    pos += stepsV;
                }
                int boundV;
                // Example: height 4 gives an edge of 0x4000. v 0x3000 with stepV 0x800 gives (1 +
                // 0x3000 - 0x4000 - 0x800) / 0x800 = -0x17ff / 0x800 = -2, for v 0x3000 and
                // 0x3800.
                if ((boundV = (1 + srcV - (this.height << 12) - stepV) / stepV) > span) {
                    span = boundV;
                }
                for (; span < 0; span++) {
                    int srcIdx = (srcV >> 12) * this.width + (srcU >> 12);
                    int dstIdx = pos++;
                    if (blend == 0) {
                        if (mode == 1) {
                            dst[dstIdx] = pixels[srcIdx];
                        } else if (mode == 0) {
                            int px = pixels[srcIdx++];
                            dst[dstIdx] = ((px & 0xff0000) * tintRed & ~0xffffff | (px & 0xff00) * tintGreen & 0xff0000
                                    | (px & 0xff) * tintBlue & 0xff00) >>> 8;
                        } else if (mode == 3) {
                            int px = pixels[srcIdx++];
                            int add = blendColor;
                            int sum = px + add;
                            int rb = (px & 0xff00ff) + (add & 0xff00ff);
                            int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                            dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                        } else {
                            if (mode != 2) {
                                throw new IllegalArgumentException();
                            }
                            int px = pixels[srcIdx];
                            dst[dstIdx] = (((px & 0xff00ff) * blendAlpha & ~0xff00ff | (px & 0xff00) * blendAlpha & 0xff0000)
                                    >>> 8) + blendPremultiplied;
                        }
                    } else if (blend == 1) {
                        if (mode == 1) {
                            int px = pixels[srcIdx];
                            if (px != 0) {
                                dst[dstIdx] = px;
                            }
                        } else if (mode == 0) {
                            int px = pixels[srcIdx];
                            if (px != 0) {
                                if ((blendColor & 0xffffff) == 0xffffff) {
                                    int a = blendColor >>> 24;
                                    int ia = 256 - a;
                                    int old = dst[dstIdx];
                                    // Example: a of 0 and ia of 256 keep each colour channel of
                                    // the target unchanged, whatever the texel.
                                    dst[dstIdx] = ((px & 0xff00ff) * a + (old & 0xff00ff) * ia & ~0xff00ff)
                                            + ((px & 0xff00) * a + (old & 0xff00) * ia & 0xff0000) >> 8;
                                } else if (blendAlpha != 255) {
                                    int tinted = ((px & 0xff0000) * tintRed & ~0xffffff
                                            | (px & 0xff00) * tintGreen & 0xff0000 | (px & 0xff) * tintBlue & 0xff00)
                                            >>> 8;
                                    int old = dst[dstIdx];
                                    dst[dstIdx] = ((tinted & 0xff00ff) * blendAlpha + (old & 0xff00ff) * invAlpha & ~0xff00ff)
                                            + ((tinted & 0xff00) * blendAlpha + (old & 0xff00) * invAlpha & 0xff0000) >> 8;
                                } else {
                                    dst[dstIdx] = ((px & 0xff0000) * tintRed & ~0xffffff
                                            | (px & 0xff00) * tintGreen & 0xff0000 | (px & 0xff) * tintBlue & 0xff00)
                                            >>> 8;
                                }
                            }
                        } else if (mode == 3) {
                            int px = pixels[srcIdx];
                            int add = blendColor;
                            int sum = px + add;
                            int rb = (px & 0xff00ff) + (add & 0xff00ff);
                            int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                            int result = sum - carry | carry - (carry >>> 8);
                            if (px == 0 && blendAlpha != 255) {
                                int added = result;
                                int old = dst[dstIdx];
                                result = ((added & 0xff00ff) * blendAlpha + (old & 0xff00ff) * invAlpha & ~0xff00ff)
                                        + ((added & 0xff00) * blendAlpha + (old & 0xff00) * invAlpha & 0xff0000) >> 8;
                            }
                            dst[dstIdx] = result;
                        } else {
                            if (mode != 2) {
                                throw new IllegalArgumentException();
                            }
                            int px = pixels[srcIdx];
                            if (px != 0) {
                                int redBlue = (px & 0xff00ff) * blendAlpha & ~0xff00ff;
                                int green = (px & 0xff00) * blendAlpha & 0xff0000;
                                dst[dstIdx++] = ((redBlue | green) >>> 8) + blendPremultiplied;
                            }
                        }
                    } else {
                        if (blend != 2) {
                            throw new IllegalArgumentException();
                        }
                        if (mode == 1) {
                            int px = pixels[srcIdx];
                            if (px != 0) {
                                int old = dst[dstIdx];
                                int sum = px + old;
                                int rb = (px & 0xff00ff) + (old & 0xff00ff);
                                int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                            }
                        } else if (mode == 0) {
                            int px = pixels[srcIdx];
                            if (px != 0) {
                                int tinted = ((px & 0xff0000) * tintRed & ~0xffffff | (px & 0xff00) * tintGreen & 0xff0000
                                        | (px & 0xff) * tintBlue & 0xff00) >>> 8;
                                int old = dst[dstIdx];
                                int sum = tinted + old;
                                int rb = (tinted & 0xff00ff) + (old & 0xff00ff);
                                int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                            }
                        } else if (mode == 3) {
                            int px = pixels[srcIdx];
                            int add = blendColor;
                            int sum = px + add;
                            int rb = (px & 0xff00ff) + (add & 0xff00ff);
                            int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                            int added = sum - carry | carry - (carry >>> 8);
                            int old = dst[dstIdx];
                            int sum2 = added + old;
                            int rb2 = (added & 0xff00ff) + (old & 0xff00ff);
                            int carry2 = (rb2 & 0x1000100) + (sum2 - rb2 & 0x10000);
                            dst[dstIdx] = sum2 - carry2 | carry2 - (carry2 >>> 8);
                        } else if (mode == 2) {
                            int px = pixels[srcIdx];
                            if (px != 0) {
                                int faded = (((px & 0xff00ff) * blendAlpha & ~0xff00ff | (px & 0xff00) * blendAlpha & 0xff0000)
                                        >>> 8) + blendPremultiplied;
                                int old = dst[dstIdx];
                                int sum = faded + old;
                                int rb = (faded & 0xff00ff) + (old & 0xff00ff);
                                int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                            }
                        }
                    }
                    srcU += stepU;
                    srcV += stepV;
                }
                texU += rowStepU;
                texV += rowStepV;
                destIndex += rowStride;
            }
            return;
        }

        // stepU is positive and stepV is 0. v is fixed for the row and u rises, so u is lifted to
        // 0 or above at the start and stopped before width << 12 at the end.
        if (stepV == 0) {
            for (int row = rowCount; row < 0; row++) {
                int pos = destIndex;
                int srcU = texU + biasU;
                int srcV = texV;
                int span = spanCount;
                // One test of the fixed v decides the whole row.
                if (srcV >= 0 && srcV - (this.height << 12) < 0) {
                    if (srcU < 0) {
                        // Example: u -0x1800 with stepU 0x1000 gives (0xfff + 0x1800) / 0x1000 = 2
                        // and u 0x800; one step would leave it at -0x800.
                        int stepsU = (stepU - 1 - srcU) / stepU;
                        span += stepsU;
                        srcU += stepU * stepsU;
                        pos += stepsU;
                    }
                    int boundU;
                    // This is minus the number of pixels before u reaches width << 12.
                    if ((boundU = (1 + srcU - (this.width << 12) - stepU) / stepU) > span) {
                        span = boundU;
                    }
                    for (; span < 0; span++) {
                        // The row base (srcV >> 12) * width is the same for every pixel of the
                        // row; only the column changes.
                        int srcIdx = (srcV >> 12) * this.width + (srcU >> 12);
                        int dstIdx = pos++;
                        if (blend == 0) {
                            if (mode == 1) {
                                dst[dstIdx] = pixels[srcIdx];
                            } else if (mode == 0) {
                                int px = pixels[srcIdx++];
                                dst[dstIdx] = ((px & 0xff0000) * tintRed & ~0xffffff | (px & 0xff00) * tintGreen & 0xff0000
                                        | (px & 0xff) * tintBlue & 0xff00) >>> 8;
                            } else if (mode == 3) {
                                int px = pixels[srcIdx++];
                                int add = blendColor;
                                int sum = px + add;
                                int rb = (px & 0xff00ff) + (add & 0xff00ff);
                                int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                            } else {
                                if (mode != 2) {
                                    throw new IllegalArgumentException();
                                }
                                int px = pixels[srcIdx];
                                dst[dstIdx] = (((px & 0xff00ff) * blendAlpha & ~0xff00ff | (px & 0xff00) * blendAlpha & 0xff0000)
                                        >>> 8) + blendPremultiplied;
                            }
                        } else if (blend == 1) {
                            if (mode == 1) {
                                int px = pixels[srcIdx];
                                if (px != 0) {
                                    dst[dstIdx] = px;
                                }
                            } else if (mode == 0) {
                                int px = pixels[srcIdx];
                                if (px != 0) {
                                    if ((blendColor & 0xffffff) == 0xffffff) {
                                        int a = blendColor >>> 24;
                                        int ia = 256 - a;
                                        int old = dst[dstIdx];
                                        dst[dstIdx] = ((px & 0xff00ff) * a + (old & 0xff00ff) * ia & ~0xff00ff)
                                                + ((px & 0xff00) * a + (old & 0xff00) * ia & 0xff0000) >> 8;
                                    } else if (blendAlpha != 255) {
                                        int tinted = ((px & 0xff0000) * tintRed & ~0xffffff
                                                | (px & 0xff00) * tintGreen & 0xff0000 | (px & 0xff) * tintBlue & 0xff00)
                                                >>> 8;
                                        int old = dst[dstIdx];
                                        dst[dstIdx] = ((tinted & 0xff00ff) * blendAlpha + (old & 0xff00ff) * invAlpha & ~0xff00ff)
                                                + ((tinted & 0xff00) * blendAlpha + (old & 0xff00) * invAlpha & 0xff0000) >> 8;
                                    } else {
                                        dst[dstIdx] = ((px & 0xff0000) * tintRed & ~0xffffff
                                                | (px & 0xff00) * tintGreen & 0xff0000 | (px & 0xff) * tintBlue & 0xff00)
                                                >>> 8;
                                    }
                                }
                            } else if (mode == 3) {
                                int px = pixels[srcIdx];
                                int add = blendColor;
                                int sum = px + add;
                                int rb = (px & 0xff00ff) + (add & 0xff00ff);
                                int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                int result = sum - carry | carry - (carry >>> 8);
                                if (px == 0 && blendAlpha != 255) {
                                    int added = result;
                                    int old = dst[dstIdx];
                                    result = ((added & 0xff00ff) * blendAlpha + (old & 0xff00ff) * invAlpha & ~0xff00ff)
                                            + ((added & 0xff00) * blendAlpha + (old & 0xff00) * invAlpha & 0xff0000) >> 8;
                                }
                                dst[dstIdx] = result;
                            } else {
                                if (mode != 2) {
                                    throw new IllegalArgumentException();
                                }
                                int px = pixels[srcIdx];
                                if (px != 0) {
                                    int redBlue = (px & 0xff00ff) * blendAlpha & ~0xff00ff;
                                    int green = (px & 0xff00) * blendAlpha & 0xff0000;
                                    dst[dstIdx++] = ((redBlue | green) >>> 8) + blendPremultiplied;
                                }
                            }
                        } else {
                            if (blend != 2) {
                                throw new IllegalArgumentException();
                            }
                            if (mode == 1) {
                                int px = pixels[srcIdx];
                                if (px != 0) {
                                    int old = dst[dstIdx];
                                    int sum = px + old;
                                    int rb = (px & 0xff00ff) + (old & 0xff00ff);
                                    int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                    dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                                }
                            } else if (mode == 0) {
                                int px = pixels[srcIdx];
                                if (px != 0) {
                                    int tinted = ((px & 0xff0000) * tintRed & ~0xffffff | (px & 0xff00) * tintGreen & 0xff0000
                                            | (px & 0xff) * tintBlue & 0xff00) >>> 8;
                                    int old = dst[dstIdx];
                                    int sum = tinted + old;
                                    int rb = (tinted & 0xff00ff) + (old & 0xff00ff);
                                    int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                    dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                                }
                            } else if (mode == 3) {
                                int px = pixels[srcIdx];
                                int add = blendColor;
                                int sum = px + add;
                                int rb = (px & 0xff00ff) + (add & 0xff00ff);
                                int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                int added = sum - carry | carry - (carry >>> 8);
                                int old = dst[dstIdx];
                                int sum2 = added + old;
                                int rb2 = (added & 0xff00ff) + (old & 0xff00ff);
                                int carry2 = (rb2 & 0x1000100) + (sum2 - rb2 & 0x10000);
                                dst[dstIdx] = sum2 - carry2 | carry2 - (carry2 >>> 8);
                            } else if (mode == 2) {
                                int px = pixels[srcIdx];
                                if (px != 0) {
                                    int faded = (((px & 0xff00ff) * blendAlpha & ~0xff00ff | (px & 0xff00) * blendAlpha & 0xff0000)
                                            >>> 8) + blendPremultiplied;
                                    int old = dst[dstIdx];
                                    int sum = faded + old;
                                    int rb = (faded & 0xff00ff) + (old & 0xff00ff);
                                    int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                    dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                                }
                            }
                        }
                        // u steps up after each pixel, and boundU keeps it below width << 12 for
                        // every pixel drawn.
                        srcU += stepU;
                    }
                }
                texU += rowStepU;
                texV += rowStepV;
                destIndex += rowStride;
            }
            return;
        }

        // stepU is positive and stepV is negative. u is lifted to 0 or above and capped at the
        // right edge; then v is brought below the bottom edge and capped at 0.
        if (stepV < 0) {
            for (int row = rowCount; row < 0; row++) {
                int pos = destIndex;
                int srcU = texU + biasU;
                int srcV = texV + biasV;
                int span = spanCount;
                // The rounded-up count of u steps moves v by the same number, since both
                // coordinates advance on every pixel.
                if (srcU < 0) {
                    int stepsU = (stepU - 1 - srcU) / stepU;
                    span += stepsU;
                    srcU += stepU * stepsU;
                    srcV += stepV * stepsU;
                    pos += stepsU;
                }
                int boundU;
                if ((boundU = (1 + srcU - (this.width << 12) - stepU) / stepU) > span) {
                    span = boundU;
                }
                int overV;
                // overV uses v as the u trim left it, so only the steps still needed are taken
                // here.
                if ((overV = srcV - (this.height << 12)) >= 0) {
                    int stepsV = (stepV - overV) / stepV;
                    span += stepsV;
                    srcU += stepU * stepsV;
                    srcV += stepV * stepsV;
                    pos += stepsV;
                }
                int boundV;
                // The v trim only moved the start forward, so the stop set by boundU still holds,
                // and this cap can only shorten the run further.
                if ((boundV = (srcV - stepV) / stepV) > span) {
                    span = boundV;
                }
                for (; span < 0; span++) {
                    int srcIdx = (srcV >> 12) * this.width + (srcU >> 12);
                    int dstIdx = pos++;
                    if (blend == 0) {
                        if (mode == 1) {
                            dst[dstIdx] = pixels[srcIdx];
                        } else if (mode == 0) {
                            int px = pixels[srcIdx++];
                            dst[dstIdx] = ((px & 0xff0000) * tintRed & ~0xffffff | (px & 0xff00) * tintGreen & 0xff0000
                                    | (px & 0xff) * tintBlue & 0xff00) >>> 8;
                        } else if (mode == 3) {
                            int px = pixels[srcIdx++];
                            int add = blendColor;
                            int sum = px + add;
                            int rb = (px & 0xff00ff) + (add & 0xff00ff);
                            int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                            dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                        } else {
                            if (mode != 2) {
                                throw new IllegalArgumentException();
                            }
                            int px = pixels[srcIdx];
                            dst[dstIdx] = (((px & 0xff00ff) * blendAlpha & ~0xff00ff | (px & 0xff00) * blendAlpha & 0xff0000)
                                    >>> 8) + blendPremultiplied;
                        }
                    } else if (blend == 1) {
                        if (mode == 1) {
                            int px = pixels[srcIdx];
                            if (px != 0) {
                                dst[dstIdx] = px;
                            }
                        } else if (mode == 0) {
                            int px = pixels[srcIdx];
                            if (px != 0) {
                                if ((blendColor & 0xffffff) == 0xffffff) {
                                    int a = blendColor >>> 24;
                                    int ia = 256 - a;
                                    int old = dst[dstIdx];
                                    dst[dstIdx] = ((px & 0xff00ff) * a + (old & 0xff00ff) * ia & ~0xff00ff)
                                            + ((px & 0xff00) * a + (old & 0xff00) * ia & 0xff0000) >> 8;
                                } else if (blendAlpha != 255) {
                                    int tinted = ((px & 0xff0000) * tintRed & ~0xffffff
                                            | (px & 0xff00) * tintGreen & 0xff0000 | (px & 0xff) * tintBlue & 0xff00)
                                            >>> 8;
                                    int old = dst[dstIdx];
                                    dst[dstIdx] = ((tinted & 0xff00ff) * blendAlpha + (old & 0xff00ff) * invAlpha & ~0xff00ff)
                                            + ((tinted & 0xff00) * blendAlpha + (old & 0xff00) * invAlpha & 0xff0000) >> 8;
                                } else {
                                    dst[dstIdx] = ((px & 0xff0000) * tintRed & ~0xffffff
                                            | (px & 0xff00) * tintGreen & 0xff0000 | (px & 0xff) * tintBlue & 0xff00)
                                            >>> 8;
                                }
                            }
                        } else if (mode == 3) {
                            int px = pixels[srcIdx];
                            int add = blendColor;
                            int sum = px + add;
                            int rb = (px & 0xff00ff) + (add & 0xff00ff);
                            int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                            int result = sum - carry | carry - (carry >>> 8);
                            if (px == 0 && blendAlpha != 255) {
                                int added = result;
                                int old = dst[dstIdx];
                                result = ((added & 0xff00ff) * blendAlpha + (old & 0xff00ff) * invAlpha & ~0xff00ff)
                                        + ((added & 0xff00) * blendAlpha + (old & 0xff00) * invAlpha & 0xff0000) >> 8;
                            }
                            dst[dstIdx] = result;
                        } else {
                            if (mode != 2) {
                                throw new IllegalArgumentException();
                            }
                            int px = pixels[srcIdx];
                            if (px != 0) {
                                int redBlue = (px & 0xff00ff) * blendAlpha & ~0xff00ff;
                                int green = (px & 0xff00) * blendAlpha & 0xff0000;
                                dst[dstIdx++] = ((redBlue | green) >>> 8) + blendPremultiplied;
                            }
                        }
                    } else {
                        if (blend != 2) {
                            throw new IllegalArgumentException();
                        }
                        if (mode == 1) {
                            int px = pixels[srcIdx];
                            if (px != 0) {
                                int old = dst[dstIdx];
                                int sum = px + old;
                                int rb = (px & 0xff00ff) + (old & 0xff00ff);
                                int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                            }
                        } else if (mode == 0) {
                            int px = pixels[srcIdx];
                            if (px != 0) {
                                int tinted = ((px & 0xff0000) * tintRed & ~0xffffff | (px & 0xff00) * tintGreen & 0xff0000
                                        | (px & 0xff) * tintBlue & 0xff00) >>> 8;
                                int old = dst[dstIdx];
                                int sum = tinted + old;
                                int rb = (tinted & 0xff00ff) + (old & 0xff00ff);
                                int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                            }
                        } else if (mode == 3) {
                            int px = pixels[srcIdx];
                            int add = blendColor;
                            int sum = px + add;
                            int rb = (px & 0xff00ff) + (add & 0xff00ff);
                            int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                            int added = sum - carry | carry - (carry >>> 8);
                            int old = dst[dstIdx];
                            int sum2 = added + old;
                            int rb2 = (added & 0xff00ff) + (old & 0xff00ff);
                            int carry2 = (rb2 & 0x1000100) + (sum2 - rb2 & 0x10000);
                            dst[dstIdx] = sum2 - carry2 | carry2 - (carry2 >>> 8);
                        } else if (mode == 2) {
                            int px = pixels[srcIdx];
                            if (px != 0) {
                                int faded = (((px & 0xff00ff) * blendAlpha & ~0xff00ff | (px & 0xff00) * blendAlpha & 0xff0000)
                                        >>> 8) + blendPremultiplied;
                                int old = dst[dstIdx];
                                int sum = faded + old;
                                int rb = (faded & 0xff00ff) + (old & 0xff00ff);
                                int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                            }
                        }
                    }
                    srcU += stepU;
                    srcV += stepV;
                }
                texU += rowStepU;
                texV += rowStepV;
                destIndex += rowStride;
            }
            return;
        }

        // Both steps are positive. Each coordinate is lifted to 0 or above at the start and capped
        // below its edge at the end, u first and then v, the same order the other two-axis loops
        // use.
        for (int row = rowCount; row < 0; row++) {
            int pos = destIndex;
            int srcU = texU + biasU;
            int srcV = texV + biasV;
            int span = spanCount;
            // u is lifted first, and v moves along with it.
            if (srcU < 0) {
                int stepsU = (stepU - 1 - srcU) / stepU;
                span += stepsU;
                srcU += stepU * stepsU;
                srcV += stepV * stepsU;
                pos += stepsU;
            }
            int boundU;
            if ((boundU = (1 + srcU - (this.width << 12) - stepU) / stepU) > span) {
                span = boundU;
            }
            // v is tested only after the u trim has moved it.
            if (srcV < 0) {
                int stepsV = (stepV - 1 - srcV) / stepV;
                span += stepsV;
                srcU += stepU * stepsV;
                srcV += stepV * stepsV;
                pos += stepsV;
            }
            int boundV;
            // This is the last cap. After it, every pixel from the start to span's end at 0 has
            // both coordinates inside the sprite.
            if ((boundV = (1 + srcV - (this.height << 12) - stepV) / stepV) > span) {
                span = boundV;
            }
            for (; span < 0; span++) {
                // Example: width 16, u 0x5800 and v 0x3400 read column 5 of row 3, which is index
                // 53.
                int srcIdx = (srcV >> 12) * this.width + (srcU >> 12);
                int dstIdx = pos++;
                if (blend == 0) {
                    if (mode == 1) {
                        dst[dstIdx] = pixels[srcIdx];
                    } else if (mode == 0) {
                        int px = pixels[srcIdx++];
                        dst[dstIdx] = ((px & 0xff0000) * tintRed & ~0xffffff | (px & 0xff00) * tintGreen & 0xff0000
                                | (px & 0xff) * tintBlue & 0xff00) >>> 8;
                    } else if (mode == 3) {
                        int px = pixels[srcIdx++];
                        int add = blendColor;
                        int sum = px + add;
                        int rb = (px & 0xff00ff) + (add & 0xff00ff);
                        int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                        dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                    } else {
                        if (mode != 2) {
                            throw new IllegalArgumentException();
                        }
                        int px = pixels[srcIdx];
                        dst[dstIdx] = (((px & 0xff00ff) * blendAlpha & ~0xff00ff | (px & 0xff00) * blendAlpha & 0xff0000) >>> 8)
                                + blendPremultiplied;
                    }
                } else if (blend == 1) {
                    if (mode == 1) {
                        int px = pixels[srcIdx];
                        if (px != 0) {
                            dst[dstIdx] = px;
                        }
                    } else if (mode == 0) {
                        int px = pixels[srcIdx];
                        if (px != 0) {
                            if ((blendColor & 0xffffff) == 0xffffff) {
                                int a = blendColor >>> 24;
                                int ia = 256 - a;
                                int old = dst[dstIdx];
                                dst[dstIdx] = ((px & 0xff00ff) * a + (old & 0xff00ff) * ia & ~0xff00ff)
                                        + ((px & 0xff00) * a + (old & 0xff00) * ia & 0xff0000) >> 8;
                            } else if (blendAlpha != 255) {
                                int tinted = ((px & 0xff0000) * tintRed & ~0xffffff | (px & 0xff00) * tintGreen & 0xff0000
                                        | (px & 0xff) * tintBlue & 0xff00) >>> 8;
                                int old = dst[dstIdx];
                                dst[dstIdx] = ((tinted & 0xff00ff) * blendAlpha + (old & 0xff00ff) * invAlpha & ~0xff00ff)
                                        + ((tinted & 0xff00) * blendAlpha + (old & 0xff00) * invAlpha & 0xff0000) >> 8;
                            } else {
                                dst[dstIdx] = ((px & 0xff0000) * tintRed & ~0xffffff | (px & 0xff00) * tintGreen & 0xff0000
                                        | (px & 0xff) * tintBlue & 0xff00) >>> 8;
                            }
                        }
                    } else if (mode == 3) {
                        int px = pixels[srcIdx];
                        int add = blendColor;
                        int sum = px + add;
                        int rb = (px & 0xff00ff) + (add & 0xff00ff);
                        int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                        int result = sum - carry | carry - (carry >>> 8);
                        if (px == 0 && blendAlpha != 255) {
                            int added = result;
                            int old = dst[dstIdx];
                            result = ((added & 0xff00ff) * blendAlpha + (old & 0xff00ff) * invAlpha & ~0xff00ff)
                                    + ((added & 0xff00) * blendAlpha + (old & 0xff00) * invAlpha & 0xff0000) >> 8;
                        }
                        dst[dstIdx] = result;
                    } else {
                        if (mode != 2) {
                            throw new IllegalArgumentException();
                        }
                        int px = pixels[srcIdx];
                        if (px != 0) {
                            int redBlue = (px & 0xff00ff) * blendAlpha & ~0xff00ff;
                            int green = (px & 0xff00) * blendAlpha & 0xff0000;
                            dst[dstIdx++] = ((redBlue | green) >>> 8) + blendPremultiplied;
                        }
                    }
                } else {
                    if (blend != 2) {
                        throw new IllegalArgumentException();
                    }
                    if (mode == 1) {
                        int px = pixels[srcIdx];
                        if (px != 0) {
                            int old = dst[dstIdx];
                            int sum = px + old;
                            int rb = (px & 0xff00ff) + (old & 0xff00ff);
                            int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                            dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                        }
                    } else if (mode == 0) {
                        int px = pixels[srcIdx];
                        if (px != 0) {
                            int tinted = ((px & 0xff0000) * tintRed & ~0xffffff | (px & 0xff00) * tintGreen & 0xff0000
                                    | (px & 0xff) * tintBlue & 0xff00) >>> 8;
                            int old = dst[dstIdx];
                            int sum = tinted + old;
                            int rb = (tinted & 0xff00ff) + (old & 0xff00ff);
                            int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                            dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                        }
                    } else if (mode == 3) {
                        int px = pixels[srcIdx];
                        int add = blendColor;
                        int sum = px + add;
                        int rb = (px & 0xff00ff) + (add & 0xff00ff);
                        int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                        int added = sum - carry | carry - (carry >>> 8);
                        int old = dst[dstIdx];
                        int sum2 = added + old;
                        int rb2 = (added & 0xff00ff) + (old & 0xff00ff);
                        int carry2 = (rb2 & 0x1000100) + (sum2 - rb2 & 0x10000);
                        dst[dstIdx] = sum2 - carry2 | carry2 - (carry2 >>> 8);
                    } else if (mode == 2) {
                        int px = pixels[srcIdx];
                        if (px != 0) {
                            int faded = (((px & 0xff00ff) * blendAlpha & ~0xff00ff | (px & 0xff00) * blendAlpha & 0xff0000) >>> 8)
                                    + blendPremultiplied;
                            int old = dst[dstIdx];
                            int sum = faded + old;
                            int rb = (faded & 0xff00ff) + (old & 0xff00ff);
                            int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                            dst[dstIdx] = sum - carry | carry - (carry >>> 8);
                        }
                    }
                }
                // Both coordinates step on every pixel; these are the only changes to srcU and
                // srcV inside the pixel loop.
                srcU += stepU;
                srcV += stepV;
            }
            texU += rowStepU;
            texV += rowStepV;
            destIndex += rowStride;
        }
    }

    /**
     * Draws the stored pixels unscaled, with their top-left at (xOffset + offsetX, yOffset +
     * offsetY), clipped to the renderer's clip rectangle. blendSel picks how pixels meet the
     * target: 0 overwrite, 1 skip zero pixels, 2 saturated add. outMode picks the colour step: 1
     * copy, 0 tint by inColor, 3 add inColor, 2 fade by inColor's top byte. These are the codes
     * drawAffine takes as blend and mode, read here from the parameters.
     */
    final void drawSpriteSimple(int xOffset, int yOffset, int outMode, int inColor, int blendSel) {
        // A disposed renderer is refused before any pixel is touched.
        if (renderer.isDisposed()) {
            throw new IllegalStateException();
        }
        // stride is the renderer's row length; the target index of (x, y) is y * stride + x.
        int stride = renderer.width;
        // offsetX and offsetY move the stored pixels right and down within the sprite's
        // full frame; drawSprite uses them as the left and top margins.
        xOffset += this.offsetX;
        yOffset += this.offsetY;
        // dstIdx is computed from the unclipped position, and each clip step below moves it by
        // exactly what that step trims.
        int dstIdx = yOffset * stride + xOffset;
        int srcIdx = 0;
        int rows = this.height;
        int cols = this.width;
        // dstSkip and srcSkip are what to add after a row's cols pixels to reach the next row's
        // first drawn pixel. Through all the clipping, cols + dstSkip stays equal to stride and
        // cols + srcSkip stays equal to width.
        int dstSkip = stride - cols;
        int srcSkip = 0;
        // Top clip. cols still equals width here because the left and right clips come later, so
        // clipped * cols skips whole sprite rows. Example: yOffset 5 with clipTop 8 drops three
        // rows and starts at stored row 3.
        if (yOffset < renderer.clipTop) {
            int clipped = renderer.clipTop - yOffset;
            rows -= clipped;
            yOffset = renderer.clipTop;
            srcIdx += clipped * cols;
            dstIdx += clipped * stride;
        }
        // Bottom clip, measured after the top clip has moved yOffset. Example: yOffset 95 with 10
        // rows and clipBottom 100 keeps 5 rows.
        if (yOffset + rows > renderer.clipBottom) {
            rows -= yOffset + rows - renderer.clipBottom;
        }
        // Left clip: the trimmed columns are skipped at each row's start and added to both skips,
        // so every following row starts the same distance in.
        if (xOffset < renderer.clipLeft) {
            int clipped = renderer.clipLeft - xOffset;
            cols -= clipped;
            xOffset = renderer.clipLeft;
            srcIdx += clipped;
            dstIdx += clipped;
            srcSkip += clipped;
            dstSkip += clipped;
        }
        // The right clip only shortens the row; the cut columns are passed over through the skips.
        if (xOffset + cols > renderer.clipRight) {
            int clipped = xOffset + cols - renderer.clipRight;
            cols -= clipped;
            srcSkip += clipped;
            dstSkip += clipped;
        }
        // When either count is 0 or below, the sprite lies wholly outside the clip rectangle, and
        // the method returns without drawing.
        if (cols > 0 && rows > 0) {
            int[] dst = renderer.pixels;
            if (blendSel == 0) {
                if (outMode == 1) {
                    // The row counter runs from -rows up to 0; dstIdx and srcIdx carry all the
                    // position state.
                    for (int row = -rows; row < 0; row++) {
                        // copy four pixels at a time, then the remainder
                        int end = dstIdx + cols - 3;
                        // Example: cols 10 sets end to start + 7, so this loop runs at offsets 0
                        // and 4 and copies 8 pixels. Offset 8 is not below 7, which leaves 2
                        // pixels for the loop after end += 3. With cols below 4 this loop does not
                        // run at all.
                        while (dstIdx < end) {
                            dst[dstIdx++] = pixels[srcIdx++];
                            dst[dstIdx++] = pixels[srcIdx++];
                            dst[dstIdx++] = pixels[srcIdx++];
                            dst[dstIdx++] = pixels[srcIdx++];
                        }
                        // end now marks start + cols, the true end of the row.
                        end += 3;
                        while (dstIdx < end) {
                            dst[dstIdx++] = pixels[srcIdx++];
                        }
                        dstIdx += dstSkip;
                        srcIdx += srcSkip;
                    }
                    return;
                }
                if (outMode == 0) {
                    // The tint scales are inColor's three colour bytes, 0 to 255 each, taken out
                    // once before the loops.
                    int r = (inColor & 0xff0000) >> 16;
                    int g = (inColor & 0xff00) >> 8;
                    int b = inColor & 0xff;
                    for (int row = -rows; row < 0; row++) {
                        for (int col = -cols; col < 0; col++) {
                            int px = pixels[srcIdx++];
                            // This is the same tint arithmetic as in drawAffine. A transparent
                            // pixel tints to 0 and is written as 0, because blendSel 0 has no zero
                            // test.
                            dst[dstIdx++] = ((px & 0xff0000) * r & ~0xffffff | (px & 0xff00) * g & 0xff0000
                                    | (px & 0xff) * b & 0xff00) >>> 8;
                        }
                        dstIdx += dstSkip;
                        srcIdx += srcSkip;
                    }
                    return;
                }
                if (outMode == 3) {
                    for (int row = -rows; row < 0; row++) {
                        for (int col = -cols; col < 0; col++) {
                            int px = pixels[srcIdx++];
                            // inColor is added to each stored pixel with saturation, and the
                            // result is written whether or not the pixel is 0. inColor's top byte
                            // also enters sum, and only the three colour channels are capped.
                            int sum = px + inColor;
                            int rb = (px & 0xff00ff) + (inColor & 0xff00ff);
                            int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                            dst[dstIdx++] = sum - carry | carry - (carry >>> 8);
                        }
                        dstIdx += dstSkip;
                        srcIdx += srcSkip;
                    }
                    return;
                }
                if (outMode == 2) {
                    // The fade weight is inColor's top byte, 0 to 255; ia is its complement to
                    // 256.
                    int alpha = inColor >>> 24;
                    int ia = 256 - alpha;
                    // inColor is replaced by its own share, colour * (256 - alpha) / 256 per
                    // channel, computed once for the whole draw. Example: inColor 0x80ff0000 gives
                    // alpha 0x80 and a share of 0x7f0000.
                    inColor = ((inColor & 0xff00ff) * ia & ~0xff00ff | (inColor & 0xff00) * ia & 0xff0000) >>> 8;
                    for (int row = -rows; row < 0; row++) {
                        for (int col = -cols; col < 0; col++) {
                            int px = pixels[srcIdx++];
                            // Because alpha plus ia is 256, each channel's two rounded-down shares
                            // add to at most 0xff, so no channel spills. Example: with the share
                            // above, a stored red of 0xff becomes 0x7f + 0x7f = 0xfe.
                            dst[dstIdx++] = (((px & 0xff00ff) * alpha & ~0xff00ff | (px & 0xff00) * alpha & 0xff0000)
                                    >>> 8) + inColor;
                        }
                        dstIdx += dstSkip;
                        srcIdx += srcSkip;
                    }
                    return;
                }
                // blendSel 0 with an outMode outside 0 to 3 throws.
                throw new IllegalArgumentException();
            }
            if (blendSel == 1) {
                if (outMode == 1) {
                    for (int row = -rows; row < 0; row++) {
                        // This is the same four-at-a-time walk as the copy above, but a zero pixel
                        // only advances dstIdx, so the target shows through it.
                        int end = dstIdx + cols - 3;
                        while (dstIdx < end) {
                            int px1 = pixels[srcIdx++];
                            if (px1 != 0) {
                                dst[dstIdx++] = px1;
                            } else {
                                dstIdx++;
                            }
                            int px2 = pixels[srcIdx++];
                            if (px2 != 0) {
                                dst[dstIdx++] = px2;
                            } else {
                                dstIdx++;
                            }
                            int px3 = pixels[srcIdx++];
                            if (px3 != 0) {
                                dst[dstIdx++] = px3;
                            } else {
                                dstIdx++;
                            }
                            int px4 = pixels[srcIdx++];
                            if (px4 != 0) {
                                dst[dstIdx++] = px4;
                            } else {
                                dstIdx++;
                            }
                        }
                        // Raising end by 3 covers the up to three pixels the unrolled loop left
                        // over.
                        end += 3;
                        while (dstIdx < end) {
                            int px = pixels[srcIdx++];
                            if (px != 0) {
                                dst[dstIdx++] = px;
                            } else {
                                dstIdx++;
                            }
                        }
                        dstIdx += dstSkip;
                        srcIdx += srcSkip;
                    }
                    return;
                }
                if (outMode == 0) {
                    // An inColor whose colour bytes are all 0xff takes the mix path. There, its
                    // top byte weighs each non-zero pixel against the target, and no tint is
                    // applied.
                    if ((inColor & 0xffffff) == 0xffffff) {
                        int alpha = inColor >>> 24;
                        int ia = 256 - alpha;
                        for (int row = -rows; row < 0; row++) {
                            for (int col = -cols; col < 0; col++) {
                                int px = pixels[srcIdx++];
                                if (px != 0) {
                                    int old = dst[dstIdx];
                                    // Example: alpha 0x40 and ia 0xc0 mix a stored blue of 0xff
                                    // with a target blue of 0 into 0xff * 0x40 / 256 = 0x3f.
                                    dst[dstIdx++] = ((px & 0xff00ff) * alpha + (old & 0xff00ff) * ia & ~0xff00ff)
                                            + ((px & 0xff00) * alpha + (old & 0xff00) * ia & 0xff0000) >> 8;
                                } else {
                                    dstIdx++;
                                }
                            }
                            dstIdx += dstSkip;
                            srcIdx += srcSkip;
                        }
                        return;
                    }
                    int r = (inColor & 0xff0000) >> 16;
                    int g = (inColor & 0xff00) >> 8;
                    int b = inColor & 0xff;
                    // For other tints, the top byte still sets how strongly the tinted pixel
                    // covers the target.
                    int alpha = inColor >>> 24;
                    int ia = 256 - alpha;
                    for (int row = -rows; row < 0; row++) {
                        for (int col = -cols; col < 0; col++) {
                            int px = pixels[srcIdx++];
                            if (px != 0) {
                                // alpha is at most 255 here, so this test means below 255: tint,
                                // then mix with the target by alpha and ia.
                                if (alpha != 255) {
                                    int tinted = ((px & 0xff0000) * r & ~0xffffff | (px & 0xff00) * g & 0xff0000
                                            | (px & 0xff) * b & 0xff00) >>> 8;
                                    int old = dst[dstIdx];
                                    dst[dstIdx++] = ((tinted & 0xff00ff) * alpha + (old & 0xff00ff) * ia & ~0xff00ff)
                                            + ((tinted & 0xff00) * alpha + (old & 0xff00) * ia & 0xff0000) >> 8;
                                } else {
                                    // At alpha 255 the target is not read, and the tinted pixel
                                    // replaces it.
                                    dst[dstIdx++] = ((px & 0xff0000) * r & ~0xffffff | (px & 0xff00) * g & 0xff0000
                                            | (px & 0xff) * b & 0xff00) >>> 8;
                                }
                            } else {
                                dstIdx++;
                            }
                        }
                        dstIdx += dstSkip;
                        srcIdx += srcSkip;
                    }
                    return;
                }
                if (outMode == 3) {
                    int alpha = inColor >>> 24;
                    int ia = 256 - alpha;
                    for (int row = -rows; row < 0; row++) {
                        for (int col = -cols; col < 0; col++) {
                            int px = pixels[srcIdx++];
                            int sum = px + inColor;
                            int rb = (px & 0xff00ff) + (inColor & 0xff00ff);
                            int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                            int result = sum - carry | carry - (carry >>> 8);
                            if (px == 0 && alpha != 255) {
                                int added = result;
                                int old = dst[dstIdx];
                                result = ((added & 0xff00ff) * alpha + (old & 0xff00ff) * ia & ~0xff00ff)
                                        + ((added & 0xff00) * alpha + (old & 0xff00) * ia & 0xff0000) >> 8;
                            }
                            // Every pixel is written, zero pixels included.
                            dst[dstIdx++] = result;
                        }
                        dstIdx += dstSkip;
                        srcIdx += srcSkip;
                    }
                    return;
                }
                if (outMode == 2) {
                    int alpha = inColor >>> 24;
                    int ia = 256 - alpha;
                    // This is the same premultiplied share as in blendSel 0. Zero pixels are
                    // passed over, so the share appears only where the sprite has colour.
                    inColor = ((inColor & 0xff00ff) * ia & ~0xff00ff | (inColor & 0xff00) * ia & 0xff0000) >>> 8;
                    for (int row = -rows; row < 0; row++) {
                        for (int col = -cols; col < 0; col++) {
                            int px = pixels[srcIdx++];
                            if (px != 0) {
                                dst[dstIdx++] = (((px & 0xff00ff) * alpha & ~0xff00ff | (px & 0xff00) * alpha & 0xff0000)
                                        >>> 8) + inColor;
                            } else {
                                dstIdx++;
                            }
                        }
                        dstIdx += dstSkip;
                        srcIdx += srcSkip;
                    }
                    return;
                }
                throw new IllegalArgumentException();
            }
            if (blendSel == 2) {
                // blendSel 2 adds onto the target; a zero pixel is skipped and leaves the target
                // as it was.
                if (outMode == 1) {
                    for (int row = -rows; row < 0; row++) {
                        for (int col = -cols; col < 0; col++) {
                            int px = pixels[srcIdx++];
                            if (px != 0) {
                                int old = dst[dstIdx];
                                int sum = px + old;
                                int rb = (px & 0xff00ff) + (old & 0xff00ff);
                                int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                dst[dstIdx++] = sum - carry | carry - (carry >>> 8);
                            } else {
                                dstIdx++;
                            }
                        }
                        dstIdx += dstSkip;
                        srcIdx += srcSkip;
                    }
                    return;
                }
                if (outMode == 0) {
                    int r = (inColor & 0xff0000) >> 16;
                    int g = (inColor & 0xff00) >> 8;
                    int b = inColor & 0xff;
                    for (int row = -rows; row < 0; row++) {
                        for (int col = -cols; col < 0; col++) {
                            int px = pixels[srcIdx++];
                            if (px != 0) {
                                // The pixel is tinted, then added to the target with saturation. A
                                // tint byte of 0 makes that channel add nothing.
                                int tinted = ((px & 0xff0000) * r & ~0xffffff | (px & 0xff00) * g & 0xff0000
                                        | (px & 0xff) * b & 0xff00) >>> 8;
                                int old = dst[dstIdx];
                                int sum = tinted + old;
                                int rb = (tinted & 0xff00ff) + (old & 0xff00ff);
                                int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                dst[dstIdx++] = sum - carry | carry - (carry >>> 8);
                            } else {
                                dstIdx++;
                            }
                        }
                        dstIdx += dstSkip;
                        srcIdx += srcSkip;
                    }
                    return;
                }
                if (outMode == 3) {
                    for (int row = -rows; row < 0; row++) {
                        for (int col = -cols; col < 0; col++) {
                            int px = pixels[srcIdx++];
                            // Two saturated adds: inColor onto the pixel, then the result onto the
                            // target. There is no zero test, so a zero pixel still adds inColor.
                            int sum = px + inColor;
                            int rb = (px & 0xff00ff) + (inColor & 0xff00ff);
                            int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                            int added = sum - carry | carry - (carry >>> 8);
                            int old = dst[dstIdx];
                            int sum2 = added + old;
                            int rb2 = (added & 0xff00ff) + (old & 0xff00ff);
                            int carry2 = (rb2 & 0x1000100) + (sum2 - rb2 & 0x10000);
                            dst[dstIdx++] = sum2 - carry2 | carry2 - (carry2 >>> 8);
                        }
                        dstIdx += dstSkip;
                        srcIdx += srcSkip;
                    }
                    return;
                }
                if (outMode == 2) {
                    int alpha = inColor >>> 24;
                    int ia = 256 - alpha;
                    inColor = ((inColor & 0xff00ff) * ia & ~0xff00ff | (inColor & 0xff00) * ia & 0xff0000) >>> 8;
                    for (int row = -rows; row < 0; row++) {
                        for (int col = -cols; col < 0; col++) {
                            int px = pixels[srcIdx++];
                            if (px != 0) {
                                // faded is at most 0xff per channel, given the alpha and ia split
                                // above, and is then added onto the target with saturation.
                                int faded = (((px & 0xff00ff) * alpha & ~0xff00ff | (px & 0xff00) * alpha & 0xff0000)
                                        >>> 8) + inColor;
                                int old = dst[dstIdx];
                                int sum = faded + old;
                                int rb = (faded & 0xff00ff) + (old & 0xff00ff);
                                int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                dst[dstIdx++] = sum - carry | carry - (carry >>> 8);
                            } else {
                                dstIdx++;
                            }
                        }
                        dstIdx += dstSkip;
                        srcIdx += srcSkip;
                    }
                    return;
                }
                // blendSel 2 with an unknown outMode throws.
                throw new IllegalArgumentException();
            }
            // A blendSel other than 0, 1 or 2 throws, but only after clipping has left something
            // to draw.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Builds the sprite from a width x height block of an ARGB int array. rowOffset is the index
     * of the block's first pixel, and rowSkip is the distance between the starts of consecutive
     * source rows.
     */
    Sprite24(SoftwareRenderer2 renderer, int[] src, int rowOffset, int rowSkip, int width, int height) {
        super(renderer, width, height);
        // The pixels go into a fresh array, so later changes to src do not reach the sprite.
        this.pixels = new int[width * height];

        // The inner loop advances rowOffset by width per row, so rowSkip minus width is
        // added after each row. With rows 100 apart and a width of 40, that is 60.
        rowSkip -= this.width;
        int dstIdx = 0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = src[rowOffset++];
                // Only pixels with an alpha of exactly 255 are kept. Every other alpha, 254
                // included, becomes 0 and so is transparent.
                if (argb >>> 24 == 255) {
                    // fully opaque black becomes 0xff000001 so it is not treated as transparent
                    this.pixels[dstIdx++] = (argb & 0xffffff) == 0 ? -16777215 : argb;
                } else {
                    this.pixels[dstIdx++] = 0;
                }
            }

            rowOffset += rowSkip;
        }
    }

    /**
     * Draws from the same affine span setup as drawAffine, but the only operation is a copy that
     * skips zero texels, with no colour mode or blend. Each row is further limited to one run of
     * target columns. For each line, depthBuffer gives the run's start (less depth) and
     * widthBuffer its length, and line = row + depthStart picks the entry.
     */
    final void drawAffineClipped(int[] depthBuffer, int[] widthBuffer, int depth, int depthStart) {
        int[] dst = renderer.pixels;

        if (stepU == 0) {
            if (stepV == 0) {
                for (int row = rowCount; row < 0; row++) {
                    int line = row + depthStart;
                    // Lines below 0 draw nothing, but destIndex still moves past them below.
                    if (line >= 0) {
                        if (line >= depthBuffer.length) {
                            // Past the last buffered line the method returns at once, so destIndex
                            // and the texture fields are not advanced for this row or any later
                            // row.
                            return;
                        }
                        int pos = destIndex;
                        int srcU = texU;
                        int srcV = texV;
                        int span = spanCount;
                        // No bias is added in this loop, and both coordinates are fixed, so one
                        // test decides the whole row.
                        if (srcU >= 0 && srcV >= 0 && srcU - (this.width << 12) < 0 && srcV - (this.height << 12) < 0) {
                            // depthBuffer[line] - depth is the run's first column, counted from
                            // destIndex, and widthBuffer[line] is the run's length. limit holds that
                            // length as a negative bound on span.
                            int start = depthBuffer[line] - depth;
                            int limit = -widthBuffer[line];
                            // skip is how far the run starts to the right of where trimming left
                            // the row. A positive skip moves the start up to the run and steps the
                            // texture with it. Otherwise the row already starts inside the run,
                            // and the -skip columns of the run before it are taken off its length.
                            int skip = start - (pos - destIndex);
                            if (skip > 0) {
                                pos += skip;
                                span += skip;
                                // In this loop both steps are 0, so the texture does not move with
                                // the skip; the same lines appear in every loop.
                                srcU += stepU * skip;
                                srcV += stepV * skip;
                            } else {
                                // Example: a run at column 5 with length 10 gives limit -10. If
                                // trimming started the row at column 8, skip is -3 and limit
                                // becomes -7, for columns 8 to 14.
                                limit -= skip;
                            }
                            // The row draws no more than the run allows; span and limit are both
                            // negative, so the larger one is the shorter run. A run lying wholly
                            // left of the trimmed start gives a limit of 0 or more, and nothing is
                            // drawn.
                            if (span < limit) {
                                span = limit;
                            }
                            for (; span < 0; span++) {
                                // This is the same nearest-texel read as in drawAffine, with the
                                // 12 fraction bits dropped.
                                int px = pixels[(srcV >> 12) * this.width + (srcU >> 12)];
                                if (px != 0) {
                                    dst[pos++] = px;
                                } else {
                                    pos++;
                                }
                            }
                        }
                    }
                    // destIndex advances on every row, including rows passed over.
                    destIndex += rowStride;
                }
                return;
            }

            // stepU is 0 and stepV is negative. The same v trim as in drawAffine runs first, and
            // the run limits are applied to what it leaves.
            if (stepV < 0) {
                for (int row = rowCount; row < 0; row++) {
                    int line = row + depthStart;
                    if (line >= 0) {
                        if (line >= depthBuffer.length) {
                            return;
                        }
                        int pos = destIndex;
                        int srcU = texU;
                        int srcV = texV + biasV;
                        int span = spanCount;
                        if (srcU >= 0 && srcU - (this.width << 12) < 0) {
                            int overV;
                            if ((overV = srcV - (this.height << 12)) >= 0) {
                                int stepsV = (stepV - overV) / stepV;
                                span += stepsV;
                                srcV += stepV * stepsV;
                                pos += stepsV;
                            }
                            int boundV;
                            if ((boundV = (srcV - stepV) / stepV) > span) {
                                span = boundV;
                            }
                            // start and limit are read only after the texture trims, so skip is
                            // measured from the trimmed pos.
                            int start = depthBuffer[line] - depth;
                            int limit = -widthBuffer[line];
                            int skip = start - (pos - destIndex);
                            if (skip > 0) {
                                pos += skip;
                                span += skip;
                                srcU += stepU * skip;
                                srcV += stepV * skip;
                            } else {
                                limit -= skip;
                            }
                            if (span < limit) {
                                span = limit;
                            }
                            for (; span < 0; span++) {
                                int px = pixels[(srcV >> 12) * this.width + (srcU >> 12)];
                                if (px != 0) {
                                    dst[pos++] = px;
                                } else {
                                    pos++;
                                }
                                srcV += stepV;
                            }
                        }
                    }
                    texU += rowStepU;
                    destIndex += rowStride;
                }
                return;
            }

            // stepU is 0 and stepV is positive. v is lifted above 0 and capped at the bottom edge
            // before the run limits are applied.
            for (int row = rowCount; row < 0; row++) {
                int line = row + depthStart;
                if (line >= 0) {
                    if (line >= depthBuffer.length) {
                        return;
                    }
                    int pos = destIndex;
                    int srcU = texU;
                    int srcV = texV + biasV;
                    int span = spanCount;
                    if (srcU >= 0 && srcU - (this.width << 12) < 0) {
                        if (srcV < 0) {
                            int stepsV = (stepV - 1 - srcV) / stepV;
                            span += stepsV;
                            srcV += stepV * stepsV;
                            pos += stepsV;
                        }
                        int boundV;
                        if ((boundV = (1 + srcV - (this.height << 12) - stepV) / stepV) > span) {
                            span = boundV;
                        }
                        int start = depthBuffer[line] - depth;
                        int limit = -widthBuffer[line];
                        int skip = start - (pos - destIndex);
                        if (skip > 0) {
                            pos += skip;
                            span += skip;
                            srcU += stepU * skip;
                            srcV += stepV * skip;
                        } else {
                            limit -= skip;
                        }
                        if (span < limit) {
                            span = limit;
                        }
                        for (; span < 0; span++) {
                            int px = pixels[(srcV >> 12) * this.width + (srcU >> 12)];
                            if (px != 0) {
                                dst[pos++] = px;
                            } else {
                                pos++;
                            }
                            srcV += stepV;
                        }
                    }
                }
                texU += rowStepU;
                destIndex += rowStride;
            }
            return;
        }

        // stepU is negative, so u enters at the right edge and falls. The trims match drawAffine's
        // for the same signs.
        if (stepU < 0) {
            if (stepV == 0) {
                for (int row = rowCount; row < 0; row++) {
                    int line = row + depthStart;
                    if (line >= 0) {
                        if (line >= depthBuffer.length) {
                            return;
                        }
                        int pos = destIndex;
                        int srcU = texU + biasU;
                        int srcV = texV;
                        int span = spanCount;
                        if (srcV >= 0 && srcV - (this.height << 12) < 0) {
                            int overU;
                            if ((overU = srcU - (this.width << 12)) >= 0) {
                                int stepsU = (stepU - overU) / stepU;
                                span += stepsU;
                                srcU += stepU * stepsU;
                                pos += stepsU;
                            }
                            int boundU;
                            if ((boundU = (srcU - stepU) / stepU) > span) {
                                span = boundU;
                            }
                            // If the texture trim has already taken the row's start past the run's
                            // start, skip is negative, and the run is shortened instead of the
                            // start being moved.
                            int start = depthBuffer[line] - depth;
                            int limit = -widthBuffer[line];
                            int skip = start - (pos - destIndex);
                            if (skip > 0) {
                                pos += skip;
                                span += skip;
                                srcU += stepU * skip;
                                srcV += stepV * skip;
                            } else {
                                limit -= skip;
                            }
                            if (span < limit) {
                                span = limit;
                            }
                            for (; span < 0; span++) {
                                int px = pixels[(srcV >> 12) * this.width + (srcU >> 12)];
                                if (px != 0) {
                                    dst[pos++] = px;
                                } else {
                                    pos++;
                                }
                                srcU += stepU;
                            }
                        }
                    }
                    texV += rowStepV;
                    destIndex += rowStride;
                }
                return;
            }

            // Both steps are negative: u is trimmed, then v, then the run limits, each step only
            // moving the start forward or shortening the run.
            if (stepV < 0) {
                for (int row = rowCount; row < 0; row++) {
                    int line = row + depthStart;
                    if (line >= 0) {
                        if (line >= depthBuffer.length) {
                            return;
                        }
                        int pos = destIndex;
                        int srcU = texU + biasU;
                        int srcV = texV + biasV;
                        int span = spanCount;
                        int overU;
                        if ((overU = srcU - (this.width << 12)) >= 0) {
                            int stepsU = (stepU - overU) / stepU;
                            span += stepsU;
                            srcU += stepU * stepsU;
                            srcV += stepV * stepsU;
                            pos += stepsU;
                        }
                        int boundU;
                        if ((boundU = (srcU - stepU) / stepU) > span) {
                            span = boundU;
                        }
                        int overV;
                        if ((overV = srcV - (this.height << 12)) >= 0) {
                            int stepsV = (stepV - overV) / stepV;
                            span += stepsV;
                            srcU += stepU * stepsV;
                            srcV += stepV * stepsV;
                            pos += stepsV;
                        }
                        int boundV;
                        if ((boundV = (srcV - stepV) / stepV) > span) {
                            span = boundV;
                        }
                        // The run limit is applied last. It can only raise span, so the texture
                        // bounds set above still hold.
                        int start = depthBuffer[line] - depth;
                        int limit = -widthBuffer[line];
                        int skip = start - (pos - destIndex);
                        if (skip > 0) {
                            pos += skip;
                            span += skip;
                            srcU += stepU * skip;
                            srcV += stepV * skip;
                        } else {
                            limit -= skip;
                        }
                        if (span < limit) {
                            span = limit;
                        }
                        for (; span < 0; span++) {
                            int px = pixels[(srcV >> 12) * this.width + (srcU >> 12)];
                            if (px != 0) {
                                dst[pos++] = px;
                            } else {
                                pos++;
                            }
                            srcU += stepU;
                            srcV += stepV;
                        }
                    }
                    texU += rowStepU;
                    texV += rowStepV;
                    destIndex += rowStride;
                }
                return;
            }

            // stepU is negative and stepV is positive: u is trimmed from the right edge, and v is
            // lifted from below 0 and capped at the bottom edge.
            for (int row = rowCount; row < 0; row++) {
                int line = row + depthStart;
                if (line >= 0) {
                    if (line >= depthBuffer.length) {
                        return;
                    }
                    int pos = destIndex;
                    int srcU = texU + biasU;
                    int srcV = texV + biasV;
                    int span = spanCount;
                    int overU;
                    if ((overU = srcU - (this.width << 12)) >= 0) {
                        int stepsU = (stepU - overU) / stepU;
                        span += stepsU;
                        srcU += stepU * stepsU;
                        srcV += stepV * stepsU;
                        pos += stepsU;
                    }
                    int boundU;
                    if ((boundU = (srcU - stepU) / stepU) > span) {
                        span = boundU;
                    }
                    if (srcV < 0) {
                        int stepsV = (stepV - 1 - srcV) / stepV;
                        span += stepsV;
                        srcU += stepU * stepsV;
                        srcV += stepV * stepsV;
                        pos += stepsV;
                    }
                    int boundV;
                    if ((boundV = (1 + srcV - (this.height << 12) - stepV) / stepV) > span) {
                        span = boundV;
                    }
                    int start = depthBuffer[line] - depth;
                    int limit = -widthBuffer[line];
                    int skip = start - (pos - destIndex);
                    if (skip > 0) {
                        pos += skip;
                        span += skip;
                        srcU += stepU * skip;
                        srcV += stepV * skip;
                    } else {
                        limit -= skip;
                    }
                    if (span < limit) {
                        span = limit;
                    }
                    for (; span < 0; span++) {
                        int px = pixels[(srcV >> 12) * this.width + (srcU >> 12)];
                        if (px != 0) {
                            dst[pos++] = px;
                        } else {
                            pos++;
                        }
                        srcU += stepU;
                        srcV += stepV;
                    }
                }
                texU += rowStepU;
                texV += rowStepV;
                destIndex += rowStride;
            }
            return;
        }

        // stepU is positive and stepV is 0: u is lifted to 0 or above and capped at the right
        // edge, while v stays fixed for the row.
        if (stepV == 0) {
            for (int row = rowCount; row < 0; row++) {
                int line = row + depthStart;
                if (line >= 0) {
                    if (line >= depthBuffer.length) {
                        return;
                    }
                    int pos = destIndex;
                    int srcU = texU + biasU;
                    int srcV = texV;
                    int span = spanCount;
                    if (srcV >= 0 && srcV - (this.height << 12) < 0) {
                        if (srcU < 0) {
                            int stepsU = (stepU - 1 - srcU) / stepU;
                            span += stepsU;
                            srcU += stepU * stepsU;
                            pos += stepsU;
                        }
                        int boundU;
                        if ((boundU = (1 + srcU - (this.width << 12) - stepU) / stepU) > span) {
                            span = boundU;
                        }
                        // With stepV 0, the srcV += stepV * skip line below adds nothing.
                        int start = depthBuffer[line] - depth;
                        int limit = -widthBuffer[line];
                        int skip = start - (pos - destIndex);
                        if (skip > 0) {
                            pos += skip;
                            span += skip;
                            srcU += stepU * skip;
                            srcV += stepV * skip;
                        } else {
                            limit -= skip;
                        }
                        if (span < limit) {
                            span = limit;
                        }
                        for (; span < 0; span++) {
                            int px = pixels[(srcV >> 12) * this.width + (srcU >> 12)];
                            if (px != 0) {
                                dst[pos++] = px;
                            } else {
                                pos++;
                            }
                            srcU += stepU;
                        }
                    }
                }
                texU += rowStepU;
                texV += rowStepV;
                destIndex += rowStride;
            }
            return;
        }

        // stepU is positive and stepV is negative: u is lifted and capped, then v is brought below
        // the bottom edge and capped at 0.
        if (stepV < 0) {
            for (int row = rowCount; row < 0; row++) {
                int line = row + depthStart;
                if (line >= 0) {
                    if (line >= depthBuffer.length) {
                        return;
                    }
                    int pos = destIndex;
                    int srcU = texU + biasU;
                    int srcV = texV + biasV;
                    int span = spanCount;
                    if (srcU < 0) {
                        int stepsU = (stepU - 1 - srcU) / stepU;
                        span += stepsU;
                        srcU += stepU * stepsU;
                        srcV += stepV * stepsU;
                        pos += stepsU;
                    }
                    int boundU;
                    if ((boundU = (1 + srcU - (this.width << 12) - stepU) / stepU) > span) {
                        span = boundU;
                    }
                    int overV;
                    if ((overV = srcV - (this.height << 12)) >= 0) {
                        int stepsV = (stepV - overV) / stepV;
                        span += stepsV;
                        srcU += stepU * stepsV;
                        srcV += stepV * stepsV;
                        pos += stepsV;
                    }
                    int boundV;
                    if ((boundV = (srcV - stepV) / stepV) > span) {
                        span = boundV;
                    }
                    int start = depthBuffer[line] - depth;
                    int limit = -widthBuffer[line];
                    int skip = start - (pos - destIndex);
                    if (skip > 0) {
                        pos += skip;
                        span += skip;
                        srcU += stepU * skip;
                        srcV += stepV * skip;
                    } else {
                        limit -= skip;
                    }
                    if (span < limit) {
                        span = limit;
                    }
                    for (; span < 0; span++) {
                        int px = pixels[(srcV >> 12) * this.width + (srcU >> 12)];
                        if (px != 0) {
                            dst[pos++] = px;
                        } else {
                            pos++;
                        }
                        srcU += stepU;
                        srcV += stepV;
                    }
                }
                texU += rowStepU;
                texV += rowStepV;
                destIndex += rowStride;
            }
            return;
        }

        // Both steps are positive: each coordinate is lifted to 0 or above and capped below its
        // edge, and then the run limits apply.
        for (int row = rowCount; row < 0; row++) {
            int line = row + depthStart;
            if (line >= 0) {
                if (line >= depthBuffer.length) {
                    return;
                }
                int pos = destIndex;
                int srcU = texU + biasU;
                int srcV = texV + biasV;
                int span = spanCount;
                if (srcU < 0) {
                    int stepsU = (stepU - 1 - srcU) / stepU;
                    span += stepsU;
                    srcU += stepU * stepsU;
                    srcV += stepV * stepsU;
                    pos += stepsU;
                }
                int boundU;
                if ((boundU = (1 + srcU - (this.width << 12) - stepU) / stepU) > span) {
                    span = boundU;
                }
                if (srcV < 0) {
                    int stepsV = (stepV - 1 - srcV) / stepV;
                    span += stepsV;
                    srcU += stepU * stepsV;
                    srcV += stepV * stepsV;
                    pos += stepsV;
                }
                int boundV;
                if ((boundV = (1 + srcV - (this.height << 12) - stepV) / stepV) > span) {
                    span = boundV;
                }
                int start = depthBuffer[line] - depth;
                int limit = -widthBuffer[line];
                int skip = start - (pos - destIndex);
                if (skip > 0) {
                    pos += skip;
                    span += skip;
                    srcU += stepU * skip;
                    srcV += stepV * skip;
                } else {
                    limit -= skip;
                }
                if (span < limit) {
                    span = limit;
                }
                for (; span < 0; span++) {
                    int px = pixels[(srcV >> 12) * this.width + (srcU >> 12)];
                    if (px != 0) {
                        dst[pos++] = px;
                    } else {
                        pos++;
                    }
                    srcU += stepU;
                    srcV += stepV;
                }
            }
            // texU, texV and destIndex advance even for lines below 0, which keeps later rows
            // aligned.
            texU += rowStepU;
            texV += rowStepV;
            destIndex += rowStride;
        }
    }

	/**
	 * Draws the stored pixels unscaled at (xOffset + offsetX, srcY + offsetY). They are clipped
	 * first to the renderer's clip rectangle and then row by row to a shape, and only non-zero
	 * pixels are written. clip must be a ClipRows. Its rowOffsets and rowWidths give each shape
	 * row's start x, relative to clipXOffset, and that row's width; clipYOffset is the screen row
	 * of the shape's first row.
	 */
	final void drawModel(int xOffset, int srcY, ClipShape clip, int clipXOffset, int clipYOffset) {
		// A disposed renderer is refused before anything is read.
		if (this.renderer.isDisposed())
			throw new IllegalStateException();
		// From here on, xOffset holds the sprite's left screen column and srcY its top screen row.
		xOffset += this.offsetX;
		srcY += this.offsetY;
		int srcIdx = 0;
		int dstNextLine = this.renderer.width;
		int drawW = this.width;
		int drawH = this.height;
		// dstNextVSubBoxW is added at a row's end to reach the next screen row, and
		// dstNextVSubBoxH does the same in the sprite; each grows by the columns clipped away.
		// drawW + dstNextVSubBoxW stays equal to the renderer width, and drawW + dstNextVSubBoxH
		// stays equal to width.
		int dstNextVSubBoxW = dstNextLine - drawW;
		int dstNextVSubBoxH = 0;
		// drawY is a target array index, not a row number.
		int drawY = xOffset + srcY * dstNextLine;
		int offset;
		// Top clip, done while drawW still equals width, so offset * drawW skips whole sprite
		// rows.
		if (srcY < this.renderer.clipTop) {
			offset = this.renderer.clipTop - srcY;
			drawH -= offset;
			srcY = this.renderer.clipTop;
			srcIdx += offset * drawW;
			drawY += offset * dstNextLine;
		}

		// Bottom clip, measured from the already clipped top row.
		if (srcY + drawH > this.renderer.clipBottom)
			drawH -= srcY + drawH - this.renderer.clipBottom;

		// Left clip: the skipped columns also enter both row-end skips, so each following row
		// starts the same distance in.
		if (xOffset < this.renderer.clipLeft) {
			offset = this.renderer.clipLeft - xOffset;
			drawW -= offset;
			xOffset = this.renderer.clipLeft;
			srcIdx += offset;
			drawY += offset;
			dstNextVSubBoxH += offset;
			dstNextVSubBoxW += offset;
		}

		// The right clip only shortens the row; the cut columns are passed over at each row's end.
		if (xOffset + drawW > this.renderer.clipRight) {
			offset = xOffset + drawW - this.renderer.clipRight;
			drawW -= offset;
			dstNextVSubBoxH += offset;
			dstNextVSubBoxW += offset;
		}

		// When either size is clipped to 0 or below, there is nothing to draw, and the shape is
		// never examined.
		if (drawW <= 0 || drawH <= 0)
			return;
		// The cast throws ClassCastException for any other ClipShape.
		ClipRows rowClip = (ClipRows) clip;
		int[] rowStarts = rowClip.rowOffsets;
		int[] rowLengths = rowClip.rowWidths;
		int[] dst = this.renderer.pixels;
		// startRow begins as the clipped top row and is raised to the shape's first row if that
		// lies lower.
		int startRow = srcY;
		int endRow;
		// Rows above the shape's first row are skipped. Each skipped row moves srcIdx by
		// width, which equals drawW plus dstNextVSubBoxH.
		if (clipYOffset > startRow) {
			startRow = clipYOffset;
			offset = clipYOffset - srcY;
			drawY += offset * dstNextLine;
			srcIdx += offset * this.width;
		}

		// endRow is the smaller of the shape's end and the clipped sprite's end, and no row is
		// drawn if startRow is not below it. Example: shape rows 50 to 69 with a sprite clipped to
		// rows 40 to 59 draw rows 50 to 59.
		if (clipYOffset + rowStarts.length < srcY + drawH)
			endRow = clipYOffset + rowStarts.length;
		else
			endRow = srcY + drawH;

		for (int row = startRow; row < endRow; row++) {
			// spanX is the screen column where this row's run starts, and spanW is its length.
			int spanX = rowStarts[row - clipYOffset] + clipXOffset;
			int spanW = rowLengths[row - clipYOffset];
			int availW = drawW;
			// The run starts left of the drawn area: the part before xOffset is cut from its
			// length. A run that ends at or before xOffset leaves the row empty.
			if (xOffset > spanX) {
				offset = xOffset - spanX;
				if (offset >= spanW) {
					// An empty row still moves both indices by a full row: width in the sprite,
					// and the renderer width on screen.
					srcIdx += drawW + dstNextVSubBoxH;
					drawY += drawW + dstNextVSubBoxW;
					continue;
				}

				spanW -= offset;
			} else {
				// The run starts inside or to the right of the drawn area. A start at or past the
				// area's right end empties the row; otherwise the columns before the run are
				// skipped in both arrays.
				offset = spanX - xOffset;
				if (offset >= drawW) {
					srcIdx += drawW + dstNextVSubBoxH;
					drawY += drawW + dstNextVSubBoxW;
					continue;
				}

				srcIdx += offset;
				availW -= offset;
				drawY += offset;
			}

			// clipW is the number of drawn-area columns to the right of the run, passed over after
			// it. Example: drawW 20 with a run 5 columns in and 8 long gives availW 15, spanW 8
			// and clipW 7, so 5 + 8 + 7 covers the row.
			int clipW = 0;
			if (availW < spanW) {
				spanW = availW;
			} else {
				clipW = availW - spanW;
			}

			// inc counts up from -spanW; each pass reads one pixel and moves both indices by one.
			int inc = -spanW;

			while (inc < 0) {
				// A zero pixel is transparent and leaves the target as it is.
				int pix = this.pixels[srcIdx];
				if (pix != 0)
					dst[drawY++] = pix;
				else
					++drawY;

				++inc;
				++srcIdx;
			}

			// The columns right of the run and the row-end skips finish the row. Each row
			// therefore moves by width in the sprite and by the renderer width on screen.
			srcIdx += clipW + dstNextVSubBoxH;
			drawY += clipW + dstNextVSubBoxW;
		}
	}

    /**
     * Wraps the given array without copying it and reads pixel (x, y) at index y * width + x.
     * drawShaded writes into this same array, so the caller's array changes along with it.
     */
    Sprite24(SoftwareRenderer2 renderer, int[] pixels, int width, int height) {
        super(renderer, width, height);
        this.pixels = pixels;
    }

    /**
     * Always throws IllegalStateException with a fixed message; the arguments are ignored.
     */
    final void updateLayer(int arg0, int arg1, int arg2) {
        throw new IllegalStateException("Can't capture alpha into a java_sprite_24");
    }

    // Scales the sprite (including its transparent border) to newWidth x newHeight using 16.16 fixed point steps.
    final void drawSprite(int xOffset, int yOffset, int newWidth, int newHeight, int blendMode, int color, int mode) {
        // A disposed renderer is refused before any size is checked.
        if (renderer.isDisposed()) {
            throw new IllegalStateException();
        }
        // A zero or negative size draws nothing and checks none of the codes.
        if (newWidth > 0 && newHeight > 0) {
            // srcX and srcY are 16.16 positions in the stored pixels. They start at the first
            // stored pixel and are moved past the margins and the clipped edges below.
            int srcX = 0;
            int srcY = 0;
            int stride = renderer.width;
            // fullW and fullH describe the full frame: offsetX and trimRight are the left
            // and right margins around the stored pixels, and offsetY and trimBottom are the top
            // and bottom ones.
            int fullW = this.offsetX + this.width + this.trimRight;
            int fullH = this.offsetY + this.height + this.trimBottom;
            // stepX is how far one target column moves, in 16.16 stored columns. Example: a full
            // frame 32 wide drawn 64 wide gives 0x8000, half a column per pixel.
            int stepX = (fullW << 16) / newWidth;
            // stepY is the same measure for rows, taken from the full frame height.
            int stepY = (fullH << 16) / newHeight;
            if (this.offsetX > 0) {
                // These are the target columns that fall in the left margin: (offsetX << 16)
                // / stepX, rounded up. Drawing starts that many columns further right.
                int skipped = ((this.offsetX << 16) + stepX - 1) / stepX;
                xOffset += skipped;
                // srcX is where the first drawn column lands in the stored pixels, at least 0 and
                // below stepX. Example: offsetX 3 with stepX 0x20000 skips 2 columns and
                // starts at 0x10000, which is stored column 1.
                srcX += skipped * stepX - (this.offsetX << 16);
            }
            if (this.offsetY > 0) {
                // Example: offsetY 2 with stepY 0x18000 skips (0x20000 + 0x17fff) / 0x18000 = 2
                // rows and starts srcY at 0x10000.
                int skipped = ((this.offsetY << 16) + stepY - 1) / stepY;
                yOffset += skipped;
                srcY += skipped * stepY - (this.offsetY << 16);
            }
            if (this.width < fullW) {
                // Only columns whose sample falls inside the stored pixels are drawn, so the right
                // margin is left untouched. Example: width 10, srcX 0 and stepX 0x8000 give
                // 20 columns.
                newWidth = ((this.width << 16) - srcX + stepX - 1) / stepX;
            }
            if (this.height < fullH) {
                // Example: height 10, srcY 0x10000 and stepY 0x18000 give (0xa0000 - 0x10000 +
                // 0x17fff) / 0x18000 = 6 rows, the last sampling stored row 8. A seventh row would
                // sample row 10, past the end.
                newHeight = ((this.height << 16) - srcY + stepY - 1) / stepY;
            }
            // dstIdx is built after the margin shifts have moved xOffset and yOffset, and dstSkip
            // is built from the width before clipping.
            int dstIdx = xOffset + yOffset * stride;
            int dstSkip = stride - newWidth;
            // Clipping here runs bottom before top and right before left, each measured from the
            // unclipped position. The two cuts on an axis simply add up, so their order does not
            // change the result.
            if (yOffset + newHeight > renderer.clipBottom) {
                newHeight -= yOffset + newHeight - renderer.clipBottom;
            }
            if (yOffset < renderer.clipTop) {
                int clipped = renderer.clipTop - yOffset;
                newHeight -= clipped;
                dstIdx += clipped * stride;
                // srcY moves by stepY for each clipped row, so the rows that are drawn sample the
                // same stored rows they would without the clip.
                srcY += stepY * clipped;
            }
            if (xOffset + newWidth > renderer.clipRight) {
                int clipped = xOffset + newWidth - renderer.clipRight;
                newWidth -= clipped;
                dstSkip += clipped;
            }
            if (xOffset < renderer.clipLeft) {
                int clipped = renderer.clipLeft - xOffset;
                newWidth -= clipped;
                dstIdx += clipped;
                // srcX moves by stepX for each clipped column, and rowStartX below takes that
                // moved value, so every row starts at the same sample.
                srcX += stepX * clipped;
                dstSkip += clipped;
            }
            // The draw loops count from -newHeight and -newWidth up to 0, so a size clipped to 0
            // or below writes nothing without a separate test.
            int[] dst = renderer.pixels;
            // Here mode picks how pixels meet the target (0 overwrite, 1 skip zero pixels, 2
            // saturated add), and blendMode picks the colour step (1 copy, 0 tint, 3 add color, 2
            // fade). This is the reverse of which parameter carries which code in drawAffine.
            if (mode == 0) {
                if (blendMode == 1) {
                    // Every row restarts at rowStartX, the sample point of the first unclipped
                    // column.
                    int rowStartX = srcX;
                    for (int row = -newHeight; row < 0; row++) {
                        // The stored row for this target row is the integer part of srcY, fixed
                        // for the whole row.
                        int rowBase = (srcY >> 16) * this.width;
                        for (int col = -newWidth; col < 0; col++) {
                            // Nearest sampling: srcX >> 16 is the stored column. Example: srcX
                            // 0x18000 reads column 1.
                            dst[dstIdx++] = pixels[(srcX >> 16) + rowBase];
                            srcX += stepX;
                        }
                        srcY += stepY;
                        srcX = rowStartX;
                        dstIdx += dstSkip;
                    }
                    return;
                }
                if (blendMode == 0) {
                    // The tint scales are color's three colour bytes, 0 to 255 each.
                    int r = (color & 0xff0000) >> 16;
                    int g = (color & 0xff00) >> 8;
                    int b = color & 0xff;
                    int rowStartX = srcX;
                    for (int row = -newHeight; row < 0; row++) {
                        int rowBase = (srcY >> 16) * this.width;
                        for (int col = -newWidth; col < 0; col++) {
                            int px = pixels[(srcX >> 16) + rowBase];
                            dst[dstIdx++] = ((px & 0xff0000) * r & ~0xffffff | (px & 0xff00) * g & 0xff0000
                                    | (px & 0xff) * b & 0xff00) >>> 8;
                            srcX += stepX;
                        }
                        srcY += stepY;
                        srcX = rowStartX;
                        dstIdx += dstSkip;
                    }
                    return;
                }
                if (blendMode == 3) {
                    int rowStartX = srcX;
                    for (int row = -newHeight; row < 0; row++) {
                        int rowBase = (srcY >> 16) * this.width;
                        for (int col = -newWidth; col < 0; col++) {
                            int px = pixels[(srcX >> 16) + rowBase];
                            // Saturated add of color to each sample; the result is written even
                            // where the sample is 0.
                            int sum = px + color;
                            int rb = (px & 0xff00ff) + (color & 0xff00ff);
                            int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                            dst[dstIdx++] = sum - carry | carry - (carry >>> 8);
                            srcX += stepX;
                        }
                        srcY += stepY;
                        srcX = rowStartX;
                        dstIdx += dstSkip;
                    }
                    return;
                }
                if (blendMode == 2) {
                    int alpha = color >>> 24;
                    int ia = 256 - alpha;
                    // The colour share is built once, as in drawSpriteSimple: color times (256 -
                    // alpha) / 256 per channel.
                    color = ((color & 0xff00ff) * ia & ~0xff00ff | (color & 0xff00) * ia & 0xff0000) >>> 8;
                    int rowStartX = srcX;
                    for (int row = -newHeight; row < 0; row++) {
                        int rowBase = (srcY >> 16) * this.width;
                        for (int col = -newWidth; col < 0; col++) {
                            int px = pixels[(srcX >> 16) + rowBase];
                            // Example: alpha 0x40 keeps 0x80 * 0x40 / 256 = 0x20 of a stored red
                            // of 0x80, and the red share of color is then added to it.
                            dst[dstIdx++] = (((px & 0xff00ff) * alpha & ~0xff00ff | (px & 0xff00) * alpha & 0xff0000)
                                    >>> 8) + color;
                            srcX += stepX;
                        }
                        srcY += stepY;
                        srcX = rowStartX;
                        dstIdx += dstSkip;
                    }
                    return;
                }
                // mode 0 with an unknown blendMode throws.
                throw new IllegalArgumentException();
            }
            // In mode 1, zero samples are skipped, so the target shows through transparent pixels.
            if (mode == 1) {
                if (blendMode == 1) {
                    int rowStartX = srcX;
                    for (int row = -newHeight; row < 0; row++) {
                        int rowBase = (srcY >> 16) * this.width;
                        for (int col = -newWidth; col < 0; col++) {
                            int px = pixels[(srcX >> 16) + rowBase];
                            if (px != 0) {
                                dst[dstIdx++] = px;
                            } else {
                                dstIdx++;
                            }
                            srcX += stepX;
                        }
                        srcY += stepY;
                        srcX = rowStartX;
                        dstIdx += dstSkip;
                    }
                    return;
                }
                if (blendMode == 0) {
                    int rowStartX = srcX;
                    // A colour whose colour bytes are all 0xff takes the mix path, weighted by
                    // color's top byte, with no tint.
                    if ((color & 0xffffff) == 0xffffff) {
                        int alpha = color >>> 24;
                        int ia = 256 - alpha;
                        for (int row = -newHeight; row < 0; row++) {
                            int rowBase = (srcY >> 16) * this.width;
                            for (int col = -newWidth; col < 0; col++) {
                                int px = pixels[(srcX >> 16) + rowBase];
                                if (px != 0) {
                                    int old = dst[dstIdx];
                                    // Example: alpha 0 and ia 256 keep each colour channel of the
                                    // target unchanged, whatever the sample.
                                    dst[dstIdx++] = ((px & 0xff00ff) * alpha + (old & 0xff00ff) * ia & ~0xff00ff)
                                            + ((px & 0xff00) * alpha + (old & 0xff00) * ia & 0xff0000) >> 8;
                                } else {
                                    dstIdx++;
                                }
                                srcX += stepX;
                            }
                            srcY += stepY;
                            srcX = rowStartX;
                            dstIdx += dstSkip;
                        }
                        return;
                    }
                    int r = (color & 0xff0000) >> 16;
                    int g = (color & 0xff00) >> 8;
                    int b = color & 0xff;
                    int alpha = color >>> 24;
                    int ia = 256 - alpha;
                    for (int row = -newHeight; row < 0; row++) {
                        int rowBase = (srcY >> 16) * this.width;
                        for (int col = -newWidth; col < 0; col++) {
                            int px = pixels[(srcX >> 16) + rowBase];
                            if (px != 0) {
                                // An alpha below 255 mixes the tinted sample with the target; 255
                                // writes the tint alone.
                                if (alpha != 255) {
                                    int tinted = ((px & 0xff0000) * r & ~0xffffff | (px & 0xff00) * g & 0xff0000
                                            | (px & 0xff) * b & 0xff00) >>> 8;
                                    int old = dst[dstIdx];
                                    dst[dstIdx++] = ((tinted & 0xff00ff) * alpha + (old & 0xff00ff) * ia & ~0xff00ff)
                                            + ((tinted & 0xff00) * alpha + (old & 0xff00) * ia & 0xff0000) >> 8;
                                } else {
                                    dst[dstIdx++] = ((px & 0xff0000) * r & ~0xffffff | (px & 0xff00) * g & 0xff0000
                                            | (px & 0xff) * b & 0xff00) >>> 8;
                                }
                            } else {
                                dstIdx++;
                            }
                            srcX += stepX;
                        }
                        srcY += stepY;
                        srcX = rowStartX;
                        dstIdx += dstSkip;
                    }
                    return;
                }
                if (blendMode == 3) {
                    int rowStartX = srcX;
                    int alpha = color >>> 24;
                    int ia = 256 - alpha;
                    for (int row = -newHeight; row < 0; row++) {
                        int rowBase = (srcY >> 16) * this.width;
                        for (int col = -newWidth; col < 0; col++) {
                            int px = pixels[(srcX >> 16) + rowBase];
                            int sum = px + color;
                            int rb = (px & 0xff00ff) + (color & 0xff00ff);
                            int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                            int result = sum - carry | carry - (carry >>> 8);
                            if (px == 0 && alpha != 255) {
                                int added = result;
                                int old = dst[dstIdx];
                                result = ((added & 0xff00ff) * alpha + (old & 0xff00ff) * ia & ~0xff00ff)
                                        + ((added & 0xff00) * alpha + (old & 0xff00) * ia & 0xff0000) >> 8;
                            }
                            // Every sample is written, zero ones included.
                            dst[dstIdx++] = result;
                            srcX += stepX;
                        }
                        srcY += stepY;
                        srcX = rowStartX;
                        dstIdx += dstSkip;
                    }
                    return;
                }
                if (blendMode == 2) {
                    int alpha = color >>> 24;
                    int ia = 256 - alpha;
                    color = ((color & 0xff00ff) * ia & ~0xff00ff | (color & 0xff00) * ia & 0xff0000) >>> 8;
                    int rowStartX = srcX;
                    for (int row = -newHeight; row < 0; row++) {
                        int rowBase = (srcY >> 16) * this.width;
                        for (int col = -newWidth; col < 0; col++) {
                            int px = pixels[(srcX >> 16) + rowBase];
                            if (px != 0) {
                                // The fade is applied only where the sample is non-zero.
                                dst[dstIdx++] = (((px & 0xff00ff) * alpha & ~0xff00ff | (px & 0xff00) * alpha & 0xff0000)
                                        >>> 8) + color;
                            } else {
                                dstIdx++;
                            }
                            srcX += stepX;
                        }
                        srcY += stepY;
                        srcX = rowStartX;
                        dstIdx += dstSkip;
                    }
                    return;
                }
                // mode 1 with an unknown blendMode throws.
                throw new IllegalArgumentException();
            }
            // Mode 2 adds onto the target with saturation.
            if (mode == 2) {
                if (blendMode == 1) {
                    int rowStartX = srcX;
                    for (int row = -newHeight; row < 0; row++) {
                        int rowBase = (srcY >> 16) * this.width;
                        for (int col = -newWidth; col < 0; col++) {
                            int px = pixels[(srcX >> 16) + rowBase];
                            if (px != 0) {
                                int old = dst[dstIdx];
                                int sum = px + old;
                                int rb = (px & 0xff00ff) + (old & 0xff00ff);
                                int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                // Example: target 0x00406080 plus sample 0x00c02010 gives
                                // 0x00ff8090; red reaches 0x100 and is capped, while green and
                                // blue add normally.
                                dst[dstIdx++] = sum - carry | carry - (carry >>> 8);
                            } else {
                                dstIdx++;
                            }
                            srcX += stepX;
                        }
                        srcY += stepY;
                        srcX = rowStartX;
                        dstIdx += dstSkip;
                    }
                    return;
                }
                if (blendMode == 0) {
                    int rowStartX = srcX;
                    int r = (color & 0xff0000) >> 16;
                    int g = (color & 0xff00) >> 8;
                    int b = color & 0xff;
                    for (int row = -newHeight; row < 0; row++) {
                        int rowBase = (srcY >> 16) * this.width;
                        for (int col = -newWidth; col < 0; col++) {
                            int px = pixels[(srcX >> 16) + rowBase];
                            if (px != 0) {
                                int tinted = ((px & 0xff0000) * r & ~0xffffff | (px & 0xff00) * g & 0xff0000
                                        | (px & 0xff) * b & 0xff00) >>> 8;
                                int old = dst[dstIdx];
                                int sum = tinted + old;
                                int rb = (tinted & 0xff00ff) + (old & 0xff00ff);
                                int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                // The tinted sample is added to the target, and each channel stops
                                // at 0xff.
                                dst[dstIdx++] = sum - carry | carry - (carry >>> 8);
                            } else {
                                dstIdx++;
                            }
                            srcX += stepX;
                        }
                        srcY += stepY;
                        srcX = rowStartX;
                        dstIdx += dstSkip;
                    }
                    return;
                }
                if (blendMode == 3) {
                    int rowStartX = srcX;
                    for (int row = -newHeight; row < 0; row++) {
                        int rowBase = (srcY >> 16) * this.width;
                        for (int col = -newWidth; col < 0; col++) {
                            int px = pixels[(srcX >> 16) + rowBase];
                            int sum = px + color;
                            int rb = (px & 0xff00ff) + (color & 0xff00ff);
                            int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                            // There is no zero test here, so a zero sample still adds color to the
                            // target.
                            int added = sum - carry | carry - (carry >>> 8);
                            int old = dst[dstIdx];
                            int sum2 = added + old;
                            int rb2 = (added & 0xff00ff) + (old & 0xff00ff);
                            int carry2 = (rb2 & 0x1000100) + (sum2 - rb2 & 0x10000);
                            dst[dstIdx++] = sum2 - carry2 | carry2 - (carry2 >>> 8);
                            srcX += stepX;
                        }
                        srcY += stepY;
                        srcX = rowStartX;
                        dstIdx += dstSkip;
                    }
                    return;
                }
                if (blendMode == 2) {
                    int alpha = color >>> 24;
                    int ia = 256 - alpha;
                    color = ((color & 0xff00ff) * ia & ~0xff00ff | (color & 0xff00) * ia & 0xff0000) >>> 8;
                    int rowStartX = srcX;
                    for (int row = -newHeight; row < 0; row++) {
                        int rowBase = (srcY >> 16) * this.width;
                        for (int col = -newWidth; col < 0; col++) {
                            int px = pixels[(srcX >> 16) + rowBase];
                            if (px != 0) {
                                int faded = (((px & 0xff00ff) * alpha & ~0xff00ff | (px & 0xff00) * alpha & 0xff0000)
                                        >>> 8) + color;
                                int old = dst[dstIdx];
                                int sum = faded + old;
                                int rb = (faded & 0xff00ff) + (old & 0xff00ff);
                                int carry = (rb & 0x1000100) + (sum - rb & 0x10000);
                                // The faded sample, with the colour share already included, is
                                // added onto the target, and only this add is capped.
                                dst[dstIdx++] = sum - carry | carry - (carry >>> 8);
                            } else {
                                dstIdx++;
                            }
                            srcX += stepX;
                        }
                        srcY += stepY;
                        srcX = rowStartX;
                        dstIdx += dstSkip;
                    }
                    return;
                }
                // mode 2 with an unknown blendMode throws.
                throw new IllegalArgumentException();
            }
            // Unlike drawSpriteSimple, unknown values throw even when clipping leaves nothing
            // visible, as long as the requested size was positive.
            throw new IllegalArgumentException();
        }
    }
}
