/**
 * Sprite whose pixels are 8-bit indices into a colour palette. In the
 * transparent and additive blend modes an index of 0 is skipped.
 */
final class PaletteSpanBlitter extends SpriteBase {
	/**
	 * Indices are stored row after row, with width entries per row; every draw method indexes
	 * them that way. Most paths read them as unsigned bytes through & 0xff, so values 128 to 255
	 * still reach palette entries.
	 */
	private byte[] indexData;
	/**
	 * Packed RGB colours that indexData points into. Opaque copies store a whole entry, alpha byte
	 * included, while the tint, scale and blend paths read only the red, green and blue bytes.
	 * Indices are taken through & 0xff in most paths, so the array must be long enough for the
	 * highest index the data holds, up to 256 entries.
	 */
	private int[] palette;

	/**
	 * Both arrays are stored by reference. Width and height go to SpriteBase, and indexData must
	 * hold at least width * height entries, because every draw path addresses it as row * width +
	 * column.
	 */
	PaletteSpanBlitter(SoftwareRenderer2 renderer, byte[] indexData, int[] palette, int width, int height) {
		super(renderer, width, height);
		this.indexData = indexData;
		this.palette = palette;
	}

	/**
	 * Draws the prepared spans of a transformed sprite. Texture coordinates are
	 * fixed point with 12 fractional bits; stepU and stepV are the per-pixel steps.
	 */
	final void drawAffine(int colorOp, int blendMode) {
		// The method splits on the signs of stepU and stepV, so each branch clips a span only
		// against the texture edges it can actually cross. Both counters run from a negative value
		// up to 0: rowCount counts rows and spanCount counts pixels. destIndex, and in most branches
		// texU and texV, are fields that are advanced in place, so one call uses up the prepared
		// state.
		int[] pixels = renderer.pixels;
		// With stepU 0, u is the same for every pixel of a row. It is tested once per row and needs
		// no per-pixel clipping.
		if (stepU == 0) {
			// With both steps 0, every pixel of every row samples one texel. The bounds test runs
			// once per row, and the inner loop never moves u or v.
			if (stepV == 0) {
				// row counts up from the negative rowCount to 0, one destination row per pass.
				// Each pass copies destIndex, texU, texV and spanCount into locals before drawing.
				for (int row = rowCount; row < 0; row++) {
					int dst = destIndex;
					int u = texU;
					int v = texV;
					int count = spanCount;
					// The texel must lie inside [0, width) by [0, height) in 12-bit
					// fixed point. For example, width 16 gives an exclusive limit of 65536 for
					// u.
					if (u >= 0 && v >= 0 && u - (this.width << 12) < 0 && v - (this.height << 12) < 0) {
						// count runs from spanCount up to 0, one destination pixel per pass. A
						// spanCount of 0 or more writes nothing for the row.
						for (; count < 0; count++) {
							// The 12 fractional bits are dropped before addressing. For u 20480, v
							// 8192 and width 16, this reads entry 2 * 16 + 5 = 37.
							int srcIndex = (v >> 12) * this.width + (u >> 12);
							int dstPos = dst++;
							// An unknown blendMode, or an unknown colorOp under blendMode 0 or 1,
							// throws IllegalArgumentException. The test only happens when a pixel
							// is reached, so a branch that draws nothing never checks either
							// value.
							if (blendMode == 0) {
								if (colorOp == 1) {
									// colorOp 1 stores the palette entry unchanged, index 0
									// included, since blendMode 0 has no transparent index.
									pixels[dstPos] = palette[indexData[srcIndex] & 0xff];
								} else if (colorOp == 0) {
									// Tinting multiplies each channel by its factor and keeps the
									// high byte of the product. Red 200 with tintRed 128 gives 200
									// * 128 >> 8 = 100. The result is exact while each factor is
									// at most 256, and the source alpha is masked off, so the
									// stored top byte is 0.
									int color = palette[indexData[srcIndex] & 0xff];
									pixels[dstPos] = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
											| (color & 0xff) * tintBlue & 0xff00) >>> 8;
								} else if (colorOp == 3) {
									// The palette colour and blendColor are added channel by
									// channel, with red, green and blue each clamped at 255. The
									// index is read unsigned here, so every index reaches the
									// palette.
									int color = palette[indexData[srcIndex] & 0xff];
									int sum = color + blendColor;
									// lowSum adds only red and blue, leaving their carries at bits
									// 24 and 8. sum - lowSum is the green and alpha part, whose
									// bit 16 is green's carry.
									int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									// sum - carry clears each overflow bit, and carry - (carry >>>
									// 8) turns each one into 0xff across its channel. Blue 200 +
									// 100 gives 0x12C; the carry 0x100 is removed and 0xff is ORed
									// in, so blue becomes 255.
									pixels[dstPos] = sum - carry | carry - (carry >>> 8);
								} else {
									// Only colorOp 2 reaches the code past this test. Values other
									// than 0 to 3 end here.
									if (colorOp != 2) {
										throw new IllegalArgumentException();
									}
									int color = palette[indexData[srcIndex] & 0xff];
									// The source is scaled by alpha / 256 and blendPremultiplied is then
									// added with a plain +. Per channel, the scaled value plus
									// blendPremultiplied must stay within 255, or the excess spills into
									// the next channel up.
									pixels[dstPos] = (((color & 0xff00ff) * blendAlpha & ~0xff00ff | (color & 0xff00) * blendAlpha & 0xff0000)
											>>> 8) + blendPremultiplied;
								}
							} else if (blendMode == 1) {
								// Index 0 leaves the destination pixel untouched. The test is on
								// the raw byte, so indices 128 to 255, which are negative as
								// bytes, still draw.
								if (colorOp == 1) {
									byte index = indexData[srcIndex];
									if (index != 0) {
										pixels[dstPos] = palette[index & 0xff];
									}
								} else if (colorOp == 0) {
									// Index 0 is skipped, and no background is read for it.
									byte index = indexData[srcIndex];
									if (index != 0) {
										int color = palette[index & 0xff];
										// A white blendColor, 0xffffff in its low three bytes,
										// takes a path with no tinting. It only mixes the palette
										// colour with the background, weighted by blendColor's top
										// byte and 256 minus it.
										if ((blendColor & 0xffffff) == 16777215) {
											// The two weights always sum to 256, so the >> 8 below
											// turns them into a mix. srcAlpha 0 leaves the
											// background exactly, and 255 keeps 255/256 of the
											// source.
											int srcAlpha = blendColor >>> 24;
											int dstAlpha = 256 - srcAlpha;
											int background = pixels[dstPos];
											// Red and blue share one multiply: each weighted
											// product stays below 0x10000, so neither spills into
											// the other, and ~0xff00ff keeps their high bytes. Red
											// 200 over background red 100 at alpha 64 gives
											// (200*64 + 100*192) >> 8 = 125.
											pixels[dstPos] = ((color & 0xff00ff) * srcAlpha + (background & 0xff00ff) * dstAlpha & ~0xff00ff)
													+ ((color & 0xff00) * srcAlpha + (background & 0xff00) * dstAlpha & 0xff0000) >> 8;
										} else if (blendAlpha != 255) {
											int tinted = ((color & 0xff0000) * tintRed & ~0xffffff
													| (color & 0xff00) * tintGreen & 0xff0000 | (color & 0xff) * tintBlue & 0xff00) >>> 8;
											int background = pixels[dstPos];
											pixels[dstPos] = ((tinted & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
													+ ((tinted & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
										} else {
											// When blendAlpha is 255, the tinted colour replaces
											// the background without reading it.
											pixels[dstPos] = ((color & 0xff0000) * tintRed & ~0xffffff
													| (color & 0xff00) * tintGreen & 0xff0000 | (color & 0xff) * tintBlue & 0xff00) >>> 8;
										}
									}
								} else if (colorOp == 3) {
									byte index = indexData[srcIndex];
									// index > 0 tests the signed byte, so only indices 1 to 127
									// read the palette. Index 0 and 128 to 255 all give colour 0,
									// which still goes through the add.
									int color = index > 0 ? palette[index] : 0;
									int sum = color + blendColor;
									int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									int result = sum - carry | carry - (carry >>> 8);
									// Only pixels whose colour is 0 are mixed with the background,
									// and only when blendAlpha is not 255. Any other pixel is
									// written as the clamped sum. A palette entry equal to 0 also
									// takes this path.
									if (color == 0 && blendAlpha != 255) {
										int background = pixels[dstPos];
										result = ((result & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
												+ ((result & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
									}
									// This mode writes every pixel of the span, index 0 included;
									// the skip of index 0 does not apply here.
									pixels[dstPos] = result;
								} else {
									if (colorOp != 2) {
										throw new IllegalArgumentException();
									}
									// This is the same scale-then-add as blendMode 0 colorOp 2,
									// except that index 0 is skipped.
									byte index = indexData[srcIndex];
									if (index != 0) {
										int color = palette[index & 0xff];
										// redBlue holds bits 8-15 and 24-31 and green holds bits
										// 16-23, so the two never overlap and the OR below just
										// joins them before the shift.
										int redBlue = (color & 0xff00ff) * blendAlpha & ~0xff00ff;
										int green = (color & 0xff00) * blendAlpha & 0xff0000;
										pixels[dstPos] = ((redBlue | green) >>> 8) + blendPremultiplied;
									}
								}
							} else {
								// blendMode 2 adds onto the existing pixel. Any value other than 0
								// to 2 throws here, but only once a pixel is reached.
								if (blendMode != 2) {
									throw new IllegalArgumentException();
								}
								// The palette colour is added to the background, with each of red,
								// green and blue clamped at 255. Red 200 on red 100 gives 255
								// rather than the wrapped 44.
								if (colorOp == 1) {
									byte index = indexData[srcIndex];
									if (index != 0) {
										int color = palette[index & 0xff];
										int background = pixels[dstPos];
										int sum = color + background;
										int lowSum = (color & 0xff00ff) + (background & 0xff00ff);
										int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
										pixels[dstPos] = sum - carry | carry - (carry >>> 8);
									}
								} else if (colorOp == 0) {
									byte index = indexData[srcIndex];
									if (index != 0) {
										int color = palette[index & 0xff];
										// The colour is tinted first, then added to the background
										// with clamping. A tint of 0 on a channel leaves that
										// background channel unchanged.
										int tinted = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
												| (color & 0xff) * tintBlue & 0xff00) >>> 8;
										int background = pixels[dstPos];
										int sum = tinted + background;
										int lowSum = (tinted & 0xff00ff) + (background & 0xff00ff);
										int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
										pixels[dstPos] = sum - carry | carry - (carry >>> 8);
									}
								} else if (colorOp == 3) {
									// This is the same computation as the blendMode 1 colorOp 3
									// path. The background is read only for colour 0 when
									// blendAlpha is not 255, and it is not added to the result.
									byte index = indexData[srcIndex];
									int color = index > 0 ? palette[index] : 0;
									int sum = color + blendColor;
									int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									int result = sum - carry | carry - (carry >>> 8);
									if (color == 0 && blendAlpha != 255) {
										int background = pixels[dstPos];
										result = ((result & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
												+ ((result & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
									}
									pixels[dstPos] = result;
								} else if (colorOp == 2) {
									byte index = indexData[srcIndex];
									if (index != 0) {
										int color = palette[index & 0xff];
										// The source is scaled and given blendPremultiplied, then that
										// result is added to the background with clamping.
										int shaded = (((color & 0xff00ff) * blendAlpha & ~0xff00ff | (color & 0xff00) * blendAlpha & 0xff0000)
												>>> 8) + blendPremultiplied;
										int background = pixels[dstPos];
										int sum = shaded + background;
										int lowSum = (shaded & 0xff00ff) + (background & 0xff00ff);
										int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
										pixels[dstPos] = sum - carry | carry - (carry >>> 8);
									}
								}
							}
						}
					}
					// Only destIndex moves between rows in this branch. texU and texV keep their
					// values, so every row samples the same texel.
					destIndex += rowStride;
				}
				return;
			}
			// With a negative stepV, v falls along the row. The span is trimmed at the start while
			// v is at or above height << 12, and cut off where v would drop below 0.
			if (stepV < 0) {
				for (int row = rowCount; row < 0; row++) {
					int dst = destIndex;
					int u = texU;
					// biasV is added only to the local v, never to the texV field, so it applies
					// afresh on each row.
					int v = texV + biasV;
					int count = spanCount;
					// u is fixed along the row, so a u outside [0, width << 12) drops the whole
					// row, while texU and destIndex still advance.
					if (u >= 0 && u - (this.width << 12) < 0) {
						int overflow = v - (this.height << 12);
						if (overflow >= 0) {
							// With a negative stepV this is floor(overflow / |stepV|) + 1, the
							// number of steps that brings v below the edge. For example, overflow
							// 5000 and stepV -4096 give 2, which moves v down by 8192.
							int skip = (stepV - overflow) / stepV;
							// count is minus the pixels left, so dst - count marks where the span
							// ends. Adding skip to both count and dst moves the start and keeps
							// that end where it was.
							count += skip;
							v += stepV * skip;
							dst += skip;
						}
						// This is minus the number of steps that keep v at 0 or above. For
						// example, v 10000 and stepV -4096 give -3, for v values 10000, 5904 and
						// 1808.
						int limit = (v - stepV) / stepV;
						// Both values are negative, and taking the larger keeps the shorter of the
						// remaining span and the run inside the texture. If the skip already
						// passed the span's end, count is 0 or more and nothing is drawn.
						if (limit > count) {
							count = limit;
						}
						for (; count < 0; count++) {
							// After the clipping above, v stays in [0, height << 12) for every
							// drawn pixel, and u is in range by the row test, so this index stays
							// inside indexData.
							int srcIndex = (v >> 12) * this.width + (u >> 12);
							int dstPos = dst++;
							// The colour-op code in this loop matches the constant-texel branch
							// above; only the texel address changes from pixel to pixel.
							if (blendMode == 0) {
								if (colorOp == 1) {
									pixels[dstPos] = palette[indexData[srcIndex] & 0xff];
								} else if (colorOp == 0) {
									int color = palette[indexData[srcIndex] & 0xff];
									pixels[dstPos] = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
											| (color & 0xff) * tintBlue & 0xff00) >>> 8;
								} else if (colorOp == 3) {
									int color = palette[indexData[srcIndex] & 0xff];
									int sum = color + blendColor;
									int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									pixels[dstPos] = sum - carry | carry - (carry >>> 8);
								} else {
									if (colorOp != 2) {
										throw new IllegalArgumentException();
									}
									int color = palette[indexData[srcIndex] & 0xff];
									pixels[dstPos] = (((color & 0xff00ff) * blendAlpha & ~0xff00ff | (color & 0xff00) * blendAlpha & 0xff0000)
											>>> 8) + blendPremultiplied;
								}
							} else if (blendMode == 1) {
								if (colorOp == 1) {
									byte index = indexData[srcIndex];
									if (index != 0) {
										pixels[dstPos] = palette[index & 0xff];
									}
								} else if (colorOp == 0) {
									byte index = indexData[srcIndex];
									if (index != 0) {
										int color = palette[index & 0xff];
										// The white-tint test is made per pixel, although
										// blendColor does not change during the call.
										if ((blendColor & 0xffffff) == 16777215) {
											int srcAlpha = blendColor >>> 24;
											int dstAlpha = 256 - srcAlpha;
											int background = pixels[dstPos];
											pixels[dstPos] = ((color & 0xff00ff) * srcAlpha + (background & 0xff00ff) * dstAlpha & ~0xff00ff)
													+ ((color & 0xff00) * srcAlpha + (background & 0xff00) * dstAlpha & 0xff0000) >> 8;
										} else if (blendAlpha != 255) {
											int tinted = ((color & 0xff0000) * tintRed & ~0xffffff
													| (color & 0xff00) * tintGreen & 0xff0000 | (color & 0xff) * tintBlue & 0xff00) >>> 8;
											int background = pixels[dstPos];
											pixels[dstPos] = ((tinted & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
													+ ((tinted & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
										} else {
											pixels[dstPos] = ((color & 0xff0000) * tintRed & ~0xffffff
													| (color & 0xff00) * tintGreen & 0xff0000 | (color & 0xff) * tintBlue & 0xff00) >>> 8;
										}
									}
								} else if (colorOp == 3) {
									byte index = indexData[srcIndex];
									int color = index > 0 ? palette[index] : 0;
									int sum = color + blendColor;
									int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									int result = sum - carry | carry - (carry >>> 8);
									// This mixes with the background only for colour 0; other
									// pixels overwrite it with the clamped sum.
									if (color == 0 && blendAlpha != 255) {
										int background = pixels[dstPos];
										result = ((result & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
												+ ((result & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
									}
									pixels[dstPos] = result;
								} else {
									if (colorOp != 2) {
										throw new IllegalArgumentException();
									}
									byte index = indexData[srcIndex];
									if (index != 0) {
										int color = palette[index & 0xff];
										int redBlue = (color & 0xff00ff) * blendAlpha & ~0xff00ff;
										int green = (color & 0xff00) * blendAlpha & 0xff0000;
										pixels[dstPos] = ((redBlue | green) >>> 8) + blendPremultiplied;
									}
								}
							} else {
								if (blendMode != 2) {
									throw new IllegalArgumentException();
								}
								// This is an additive draw: index 0 keeps the background, and any
								// other index adds its palette colour with clamping.
								if (colorOp == 1) {
									byte index = indexData[srcIndex];
									if (index != 0) {
										int color = palette[index & 0xff];
										int background = pixels[dstPos];
										int sum = color + background;
										int lowSum = (color & 0xff00ff) + (background & 0xff00ff);
										int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
										pixels[dstPos] = sum - carry | carry - (carry >>> 8);
									}
								} else if (colorOp == 0) {
									byte index = indexData[srcIndex];
									if (index != 0) {
										int color = palette[index & 0xff];
										int tinted = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
												| (color & 0xff) * tintBlue & 0xff00) >>> 8;
										int background = pixels[dstPos];
										int sum = tinted + background;
										int lowSum = (tinted & 0xff00ff) + (background & 0xff00ff);
										int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
										pixels[dstPos] = sum - carry | carry - (carry >>> 8);
									}
								} else if (colorOp == 3) {
									byte index = indexData[srcIndex];
									int color = index > 0 ? palette[index] : 0;
									int sum = color + blendColor;
									int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									int result = sum - carry | carry - (carry >>> 8);
									if (color == 0 && blendAlpha != 255) {
										int background = pixels[dstPos];
										result = ((result & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
												+ ((result & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
									}
									pixels[dstPos] = result;
								} else if (colorOp == 2) {
									byte index = indexData[srcIndex];
									if (index != 0) {
										int color = palette[index & 0xff];
										int shaded = (((color & 0xff00ff) * blendAlpha & ~0xff00ff | (color & 0xff00) * blendAlpha & 0xff0000)
												>>> 8) + blendPremultiplied;
										int background = pixels[dstPos];
										int sum = shaded + background;
										int lowSum = (shaded & 0xff00ff) + (background & 0xff00ff);
										int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
										pixels[dstPos] = sum - carry | carry - (carry >>> 8);
									}
								}
							}
							// Only v steps inside the row; u is the same for every pixel.
							v += stepV;
						}
					}
					// Between rows, texU moves by rowStepU and destIndex by rowStride. texV is not
					// advanced in this branch, and biasV is added again on the next row.
					texU += rowStepU;
					destIndex += rowStride;
				}
				return;
			}
			// With a positive stepV, v rises along the row. Pixels with v below 0 are skipped at
			// the start, and the span stops before v reaches height << 12.
			for (int row = rowCount; row < 0; row++) {
				int dst = destIndex;
				int u = texU;
				int v = texV + biasV;
				int count = spanCount;
				// A u outside the texture width skips the whole row, but texU and destIndex still
				// advance after it.
				if (u >= 0 && u - (this.width << 12) < 0) {
					// Only a negative v needs a skip. If v is already at or past the bottom edge,
					// the limit below comes out 0 or positive and nothing is drawn.
					if (v < 0) {
						// This is ceil(-v / stepV), the fewest steps that make v non-negative. For
						// example, v -5000 and stepV 4096 give 2, leaving v at 3192.
						int skip = (stepV - 1 - v) / stepV;
						count += skip;
						v += stepV * skip;
						dst += skip;
					}
					// This is minus ceil((limit - v) / stepV), the count of steps that stay below
					// the bottom edge. For example, height 10, v 3192 and stepV 4096 give
					// -10.
					int limit = (1 + v - (this.height << 12) - stepV) / stepV;
					// This takes the shorter of the requested span and the steps that stay above
					// the bottom edge. For v 3192, height 10 and a span of 20, count becomes -10.
					if (limit > count) {
						count = limit;
					}
					for (; count < 0; count++) {
						// Both clips hold here, so (v >> 12) runs from 0 to height - 1 and the
						// index stays inside indexData.
						int srcIndex = (v >> 12) * this.width + (u >> 12);
						int dstPos = dst++;
						if (blendMode == 0) {
							if (colorOp == 1) {
								pixels[dstPos] = palette[indexData[srcIndex] & 0xff];
							} else if (colorOp == 0) {
								int color = palette[indexData[srcIndex] & 0xff];
								pixels[dstPos] = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
										| (color & 0xff) * tintBlue & 0xff00) >>> 8;
							} else if (colorOp == 3) {
								int color = palette[indexData[srcIndex] & 0xff];
								int sum = color + blendColor;
								int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								pixels[dstPos] = sum - carry | carry - (carry >>> 8);
							} else {
								if (colorOp != 2) {
									throw new IllegalArgumentException();
								}
								int color = palette[indexData[srcIndex] & 0xff];
								pixels[dstPos] = (((color & 0xff00ff) * blendAlpha & ~0xff00ff | (color & 0xff00) * blendAlpha & 0xff0000)
										>>> 8) + blendPremultiplied;
							}
						} else if (blendMode == 1) {
							if (colorOp == 1) {
								byte index = indexData[srcIndex];
								if (index != 0) {
									pixels[dstPos] = palette[index & 0xff];
								}
							} else if (colorOp == 0) {
								byte index = indexData[srcIndex];
								if (index != 0) {
									int color = palette[index & 0xff];
									if ((blendColor & 0xffffff) == 16777215) {
										int srcAlpha = blendColor >>> 24;
										int dstAlpha = 256 - srcAlpha;
										int background = pixels[dstPos];
										pixels[dstPos] = ((color & 0xff00ff) * srcAlpha + (background & 0xff00ff) * dstAlpha & ~0xff00ff)
												+ ((color & 0xff00) * srcAlpha + (background & 0xff00) * dstAlpha & 0xff0000) >> 8;
									} else if (blendAlpha != 255) {
										int tinted = ((color & 0xff0000) * tintRed & ~0xffffff
												| (color & 0xff00) * tintGreen & 0xff0000 | (color & 0xff) * tintBlue & 0xff00) >>> 8;
										int background = pixels[dstPos];
										pixels[dstPos] = ((tinted & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
												+ ((tinted & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
									} else {
										pixels[dstPos] = ((color & 0xff0000) * tintRed & ~0xffffff
												| (color & 0xff00) * tintGreen & 0xff0000 | (color & 0xff) * tintBlue & 0xff00) >>> 8;
									}
								}
							} else if (colorOp == 3) {
								byte index = indexData[srcIndex];
								int color = index > 0 ? palette[index] : 0;
								int sum = color + blendColor;
								int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								int result = sum - carry | carry - (carry >>> 8);
								// A zero colour is blended by blendAlpha, while any non-zero sum
								// is written outright.
								if (color == 0 && blendAlpha != 255) {
									int background = pixels[dstPos];
									result = ((result & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((result & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
								}
								pixels[dstPos] = result;
							} else {
								if (colorOp != 2) {
									throw new IllegalArgumentException();
								}
								byte index = indexData[srcIndex];
								if (index != 0) {
									int color = palette[index & 0xff];
									int redBlue = (color & 0xff00ff) * blendAlpha & ~0xff00ff;
									int green = (color & 0xff00) * blendAlpha & 0xff0000;
									pixels[dstPos] = ((redBlue | green) >>> 8) + blendPremultiplied;
								}
							}
						} else {
							if (blendMode != 2) {
								throw new IllegalArgumentException();
							}
							if (colorOp == 1) {
								byte index = indexData[srcIndex];
								if (index != 0) {
									int color = palette[index & 0xff];
									int background = pixels[dstPos];
									int sum = color + background;
									int lowSum = (color & 0xff00ff) + (background & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									pixels[dstPos] = sum - carry | carry - (carry >>> 8);
								}
							} else if (colorOp == 0) {
								byte index = indexData[srcIndex];
								if (index != 0) {
									int color = palette[index & 0xff];
									int tinted = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
											| (color & 0xff) * tintBlue & 0xff00) >>> 8;
									int background = pixels[dstPos];
									int sum = tinted + background;
									int lowSum = (tinted & 0xff00ff) + (background & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									pixels[dstPos] = sum - carry | carry - (carry >>> 8);
								}
							} else if (colorOp == 3) {
								// Indices 128 to 255 fail index > 0 just like index 0, so they
								// contribute only blendColor.
								byte index = indexData[srcIndex];
								int color = index > 0 ? palette[index] : 0;
								int sum = color + blendColor;
								int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								int result = sum - carry | carry - (carry >>> 8);
								if (color == 0 && blendAlpha != 255) {
									int background = pixels[dstPos];
									result = ((result & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((result & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
								}
								pixels[dstPos] = result;
							} else if (colorOp == 2) {
								byte index = indexData[srcIndex];
								if (index != 0) {
									int color = palette[index & 0xff];
									int shaded = (((color & 0xff00ff) * blendAlpha & ~0xff00ff | (color & 0xff00) * blendAlpha & 0xff0000)
											>>> 8) + blendPremultiplied;
									int background = pixels[dstPos];
									int sum = shaded + background;
									int lowSum = (shaded & 0xff00ff) + (background & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									pixels[dstPos] = sum - carry | carry - (carry >>> 8);
								}
							}
						}
						// Only v steps per pixel; u was fixed for the row.
						v += stepV;
					}
				}
				// texV is not advanced between rows here; the next row starts again from texV plus
				// biasV.
				texU += rowStepU;
				destIndex += rowStride;
			}
			return;
		}
		if (stepU < 0) {
			// This mirrors the stepU 0, stepV < 0 branch, with u and v swapped. v is constant, so it
			// is tested once per row.
			if (stepV == 0) {
				// Each row tests v once, since it does not change along the row, and clips only u.
				for (int row = rowCount; row < 0; row++) {
					int dst = destIndex;
					int u = texU + biasU;
					int v = texV;
					int count = spanCount;
					// A row whose v is outside the texture draws nothing, but texV and destIndex
					// still advance after it.
					if (v >= 0 && v - (this.height << 12) < 0) {
						int overflow = u - (this.width << 12);
						if (overflow >= 0) {
							// floor(overflow / |stepU|) + 1 is the number of steps that brings u
							// below width << 12. An overflow of 0 still needs one step.
							int skip = (stepU - overflow) / stepU;
							count += skip;
							u += stepU * skip;
							dst += skip;
						}
						// This is minus the number of steps that keep u at 0 or above. u 6000 with
						// stepU -4096 gives (6000 + 4096) / -4096 = -2, for u 6000 and 1904.
						int limit = (u - stepU) / stepU;
						// The larger of the two negative counts wins, so the span ends at the
						// first pixel whose u would go negative, or at its own end if that comes
						// first.
						if (limit > count) {
							count = limit;
						}
						for (; count < 0; count++) {
							int srcIndex = (v >> 12) * this.width + (u >> 12);
							int dstPos = dst++;
							if (blendMode == 0) {
								if (colorOp == 1) {
									pixels[dstPos] = palette[indexData[srcIndex] & 0xff];
								} else if (colorOp == 0) {
									int color = palette[indexData[srcIndex] & 0xff];
									pixels[dstPos] = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
											| (color & 0xff) * tintBlue & 0xff00) >>> 8;
								} else if (colorOp == 3) {
									int color = palette[indexData[srcIndex] & 0xff];
									int sum = color + blendColor;
									int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									pixels[dstPos] = sum - carry | carry - (carry >>> 8);
								} else {
									if (colorOp != 2) {
										throw new IllegalArgumentException();
									}
									int color = palette[indexData[srcIndex] & 0xff];
									pixels[dstPos] = (((color & 0xff00ff) * blendAlpha & ~0xff00ff | (color & 0xff00) * blendAlpha & 0xff0000)
											>>> 8) + blendPremultiplied;
								}
							} else if (blendMode == 1) {
								if (colorOp == 1) {
									byte index = indexData[srcIndex];
									if (index != 0) {
										pixels[dstPos] = palette[index & 0xff];
									}
								} else if (colorOp == 0) {
									byte index = indexData[srcIndex];
									if (index != 0) {
										int color = palette[index & 0xff];
										// The white-tint test checks only the low three bytes of
										// blendColor; its top byte supplies the alpha.
										if ((blendColor & 0xffffff) == 16777215) {
											int srcAlpha = blendColor >>> 24;
											int dstAlpha = 256 - srcAlpha;
											int background = pixels[dstPos];
											pixels[dstPos] = ((color & 0xff00ff) * srcAlpha + (background & 0xff00ff) * dstAlpha & ~0xff00ff)
													+ ((color & 0xff00) * srcAlpha + (background & 0xff00) * dstAlpha & 0xff0000) >> 8;
										} else if (blendAlpha != 255) {
											int tinted = ((color & 0xff0000) * tintRed & ~0xffffff
													| (color & 0xff00) * tintGreen & 0xff0000 | (color & 0xff) * tintBlue & 0xff00) >>> 8;
											int background = pixels[dstPos];
											pixels[dstPos] = ((tinted & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
													+ ((tinted & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
										} else {
											pixels[dstPos] = ((color & 0xff0000) * tintRed & ~0xffffff
													| (color & 0xff00) * tintGreen & 0xff0000 | (color & 0xff) * tintBlue & 0xff00) >>> 8;
										}
									}
								} else if (colorOp == 3) {
									byte index = indexData[srcIndex];
									int color = index > 0 ? palette[index] : 0;
									int sum = color + blendColor;
									int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									int result = sum - carry | carry - (carry >>> 8);
									// This blend uses blendAlpha and invAlpha, while the
									// white-tint path above takes its weights from blendColor's
									// top byte.
									if (color == 0 && blendAlpha != 255) {
										int background = pixels[dstPos];
										result = ((result & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
												+ ((result & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
									}
									pixels[dstPos] = result;
								} else {
									if (colorOp != 2) {
										throw new IllegalArgumentException();
									}
									byte index = indexData[srcIndex];
									if (index != 0) {
										int color = palette[index & 0xff];
										int redBlue = (color & 0xff00ff) * blendAlpha & ~0xff00ff;
										int green = (color & 0xff00) * blendAlpha & 0xff0000;
										pixels[dstPos] = ((redBlue | green) >>> 8) + blendPremultiplied;
									}
								}
							} else {
								if (blendMode != 2) {
									throw new IllegalArgumentException();
								}
								if (colorOp == 1) {
									byte index = indexData[srcIndex];
									if (index != 0) {
										int color = palette[index & 0xff];
										int background = pixels[dstPos];
										int sum = color + background;
										int lowSum = (color & 0xff00ff) + (background & 0xff00ff);
										int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
										pixels[dstPos] = sum - carry | carry - (carry >>> 8);
									}
								} else if (colorOp == 0) {
									byte index = indexData[srcIndex];
									if (index != 0) {
										int color = palette[index & 0xff];
										int tinted = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
												| (color & 0xff) * tintBlue & 0xff00) >>> 8;
										int background = pixels[dstPos];
										int sum = tinted + background;
										int lowSum = (tinted & 0xff00ff) + (background & 0xff00ff);
										int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
										pixels[dstPos] = sum - carry | carry - (carry >>> 8);
									}
								} else if (colorOp == 3) {
									byte index = indexData[srcIndex];
									int color = index > 0 ? palette[index] : 0;
									int sum = color + blendColor;
									int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									int result = sum - carry | carry - (carry >>> 8);
									// blendMode 2 handles colorOp 3 exactly as blendMode 1 does;
									// the background enters only through the alpha mix for colour
									// 0.
									if (color == 0 && blendAlpha != 255) {
										int background = pixels[dstPos];
										result = ((result & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
												+ ((result & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
									}
									pixels[dstPos] = result;
								} else if (colorOp == 2) {
									byte index = indexData[srcIndex];
									if (index != 0) {
										int color = palette[index & 0xff];
										int shaded = (((color & 0xff00ff) * blendAlpha & ~0xff00ff | (color & 0xff00) * blendAlpha & 0xff0000)
												>>> 8) + blendPremultiplied;
										int background = pixels[dstPos];
										int sum = shaded + background;
										int lowSum = (shaded & 0xff00ff) + (background & 0xff00ff);
										int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
										pixels[dstPos] = sum - carry | carry - (carry >>> 8);
									}
								}
							}
							// Only u steps inside the row in this branch.
							u += stepU;
						}
					}
					// Only texV and destIndex advance between rows; texU keeps its value, and
					// biasU is added again on the next row.
					texV += rowStepV;
					destIndex += rowStride;
				}
				return;
			}
			// With both steps negative, u and v both fall, so each may start at or above its upper
			// edge. The u skip and limit run first, then the v skip and limit.
			if (stepV < 0) {
				for (int row = rowCount; row < 0; row++) {
					int dst = destIndex;
					int u = texU + biasU;
					int v = texV + biasV;
					int count = spanCount;
					// There is no row-wide range test here, because both coordinates change along
					// the row. Each is clipped by skipping at the start and limiting at the end.
					int overflowU = u - (this.width << 12);
					if (overflowU >= 0) {
						// The formula is the same as the single-axis case: an overflowU of 0 still
						// needs one step, since u equal to width << 12 is already outside.
						int skip = (stepU - overflowU) / stepU;
						count += skip;
						u += stepU * skip;
						// A skip moves v by the same number of steps as u, so the pair stays on
						// the row's line through the texture.
						v += stepV * skip;
						dst += skip;
					}
					// Taken after the u skip, this ends the span where u would go negative.
					int limitU = (u - stepU) / stepU;
					if (limitU > count) {
						count = limitU;
					}
					// overflowV is measured from the v left by the u skip, so the two skips add up
					// rather than overlap.
					int overflowV = v - (this.height << 12);
					if (overflowV >= 0) {
						// A skip cannot undo the u limit: count and dst rise together, so the
						// span's end does not move. If this skip passes that end, count becomes 0
						// or more and the row is empty.
						int skip = (stepV - overflowV) / stepV;
						count += skip;
						u += stepU * skip;
						v += stepV * skip;
						dst += skip;
					}
					// Each limit can only raise count, so the tighter of the two lower edges
					// decides where the span ends.
					int limitV = (v - stepV) / stepV;
					if (limitV > count) {
						count = limitV;
					}
					// Every pixel from here to the end of the count has both u and v inside the
					// texture.
					for (; count < 0; count++) {
						int srcIndex = (v >> 12) * this.width + (u >> 12);
						int dstPos = dst++;
						if (blendMode == 0) {
							if (colorOp == 1) {
								pixels[dstPos] = palette[indexData[srcIndex] & 0xff];
							} else if (colorOp == 0) {
								int color = palette[indexData[srcIndex] & 0xff];
								pixels[dstPos] = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
										| (color & 0xff) * tintBlue & 0xff00) >>> 8;
							} else if (colorOp == 3) {
								int color = palette[indexData[srcIndex] & 0xff];
								int sum = color + blendColor;
								int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								pixels[dstPos] = sum - carry | carry - (carry >>> 8);
							} else {
								if (colorOp != 2) {
									throw new IllegalArgumentException();
								}
								int color = palette[indexData[srcIndex] & 0xff];
								pixels[dstPos] = (((color & 0xff00ff) * blendAlpha & ~0xff00ff | (color & 0xff00) * blendAlpha & 0xff0000)
										>>> 8) + blendPremultiplied;
							}
						} else if (blendMode == 1) {
							if (colorOp == 1) {
								byte index = indexData[srcIndex];
								if (index != 0) {
									pixels[dstPos] = palette[index & 0xff];
								}
							} else if (colorOp == 0) {
								byte index = indexData[srcIndex];
								if (index != 0) {
									int color = palette[index & 0xff];
									// The three blendMode 1 tint paths are tried in order: white
									// tint first, then a partial blendAlpha, then a plain tinted
									// write.
									if ((blendColor & 0xffffff) == 16777215) {
										int srcAlpha = blendColor >>> 24;
										int dstAlpha = 256 - srcAlpha;
										int background = pixels[dstPos];
										pixels[dstPos] = ((color & 0xff00ff) * srcAlpha + (background & 0xff00ff) * dstAlpha & ~0xff00ff)
												+ ((color & 0xff00) * srcAlpha + (background & 0xff00) * dstAlpha & 0xff0000) >> 8;
									} else if (blendAlpha != 255) {
										int tinted = ((color & 0xff0000) * tintRed & ~0xffffff
												| (color & 0xff00) * tintGreen & 0xff0000 | (color & 0xff) * tintBlue & 0xff00) >>> 8;
										int background = pixels[dstPos];
										pixels[dstPos] = ((tinted & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
												+ ((tinted & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
									} else {
										pixels[dstPos] = ((color & 0xff0000) * tintRed & ~0xffffff
												| (color & 0xff00) * tintGreen & 0xff0000 | (color & 0xff) * tintBlue & 0xff00) >>> 8;
									}
								}
							} else if (colorOp == 3) {
								byte index = indexData[srcIndex];
								int color = index > 0 ? palette[index] : 0;
								int sum = color + blendColor;
								int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								int result = sum - carry | carry - (carry >>> 8);
								// The condition tests the looked-up colour, not the index, so a
								// palette entry of 0 also gets the alpha mix.
								if (color == 0 && blendAlpha != 255) {
									int background = pixels[dstPos];
									result = ((result & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((result & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
								}
								pixels[dstPos] = result;
							} else {
								if (colorOp != 2) {
									throw new IllegalArgumentException();
								}
								byte index = indexData[srcIndex];
								if (index != 0) {
									int color = palette[index & 0xff];
									int redBlue = (color & 0xff00ff) * blendAlpha & ~0xff00ff;
									int green = (color & 0xff00) * blendAlpha & 0xff0000;
									pixels[dstPos] = ((redBlue | green) >>> 8) + blendPremultiplied;
								}
							}
						} else {
							if (blendMode != 2) {
								throw new IllegalArgumentException();
							}
							if (colorOp == 1) {
								byte index = indexData[srcIndex];
								if (index != 0) {
									int color = palette[index & 0xff];
									int background = pixels[dstPos];
									int sum = color + background;
									int lowSum = (color & 0xff00ff) + (background & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									pixels[dstPos] = sum - carry | carry - (carry >>> 8);
								}
							} else if (colorOp == 0) {
								byte index = indexData[srcIndex];
								if (index != 0) {
									int color = palette[index & 0xff];
									int tinted = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
											| (color & 0xff) * tintBlue & 0xff00) >>> 8;
									int background = pixels[dstPos];
									int sum = tinted + background;
									int lowSum = (tinted & 0xff00ff) + (background & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									pixels[dstPos] = sum - carry | carry - (carry >>> 8);
								}
							} else if (colorOp == 3) {
								byte index = indexData[srcIndex];
								int color = index > 0 ? palette[index] : 0;
								int sum = color + blendColor;
								int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								int result = sum - carry | carry - (carry >>> 8);
								// For colour 0 with blendAlpha not 255, only the alpha mix runs;
								// blendMode 2 adds nothing more to the background.
								if (color == 0 && blendAlpha != 255) {
									int background = pixels[dstPos];
									result = ((result & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((result & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
								}
								pixels[dstPos] = result;
							} else if (colorOp == 2) {
								byte index = indexData[srcIndex];
								if (index != 0) {
									int color = palette[index & 0xff];
									int shaded = (((color & 0xff00ff) * blendAlpha & ~0xff00ff | (color & 0xff00) * blendAlpha & 0xff0000)
											>>> 8) + blendPremultiplied;
									int background = pixels[dstPos];
									int sum = shaded + background;
									int lowSum = (shaded & 0xff00ff) + (background & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									pixels[dstPos] = sum - carry | carry - (carry >>> 8);
								}
							}
						}
						// Both coordinates step per pixel, staying inside the ranges the clips
						// fixed.
						u += stepU;
						v += stepV;
					}
					// All three fields advance between rows, so the next row starts from the moved
					// texU and texV plus the biases.
					texU += rowStepU;
					texV += rowStepV;
					destIndex += rowStride;
				}
				return;
			}
			// With stepU negative and stepV positive, u is clipped against its upper edge as
			// above, and v against 0 with the rising-v formulas.
			for (int row = rowCount; row < 0; row++) {
				int dst = destIndex;
				int u = texU + biasU;
				int v = texV + biasV;
				int count = spanCount;
				// u is clipped first; the v skip below then moves u further by the same number of
				// steps.
				int overflowU = u - (this.width << 12);
				if (overflowU >= 0) {
					int skip = (stepU - overflowU) / stepU;
					count += skip;
					u += stepU * skip;
					v += stepV * skip;
					dst += skip;
				}
				// This ends the span before u goes negative, counted from the u left after any
				// upper-edge skip.
				int limitU = (u - stepU) / stepU;
				if (limitU > count) {
					count = limitU;
				}
				// A negative v needs ceil(-v / stepV) steps. They also move u down, and the u
				// limit already covers that.
				if (v < 0) {
					// v -5000 with stepV 4096 gives (4095 + 5000) / 4096 = 2, so dst, u and v move
					// two pixels and count rises by 2.
					int skip = (stepV - 1 - v) / stepV;
					count += skip;
					u += stepU * skip;
					v += stepV * skip;
					dst += skip;
				}
				// The same bottom-edge limit as the stepV > 0 branches, taken after both skips.
				int limitV = (1 + v - (this.height << 12) - stepV) / stepV;
				if (limitV > count) {
					count = limitV;
				}
				// If any skip used up the span, count is already 0 or more and the row draws
				// nothing.
				for (; count < 0; count++) {
					int srcIndex = (v >> 12) * this.width + (u >> 12);
					int dstPos = dst++;
					if (blendMode == 0) {
						if (colorOp == 1) {
							pixels[dstPos] = palette[indexData[srcIndex] & 0xff];
						} else if (colorOp == 0) {
							int color = palette[indexData[srcIndex] & 0xff];
							pixels[dstPos] = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
									| (color & 0xff) * tintBlue & 0xff00) >>> 8;
						} else if (colorOp == 3) {
							int color = palette[indexData[srcIndex] & 0xff];
							int sum = color + blendColor;
							int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							pixels[dstPos] = sum - carry | carry - (carry >>> 8);
						} else {
							if (colorOp != 2) {
								throw new IllegalArgumentException();
							}
							int color = palette[indexData[srcIndex] & 0xff];
							pixels[dstPos] = (((color & 0xff00ff) * blendAlpha & ~0xff00ff | (color & 0xff00) * blendAlpha & 0xff0000) >>> 8)
									+ blendPremultiplied;
						}
					} else if (blendMode == 1) {
						if (colorOp == 1) {
							byte index = indexData[srcIndex];
							if (index != 0) {
								pixels[dstPos] = palette[index & 0xff];
							}
						} else if (colorOp == 0) {
							byte index = indexData[srcIndex];
							if (index != 0) {
								int color = palette[index & 0xff];
								// Pixels with index 0 skip every one of these tint paths, so the
								// destination keeps its colour.
								if ((blendColor & 0xffffff) == 16777215) {
									int srcAlpha = blendColor >>> 24;
									int dstAlpha = 256 - srcAlpha;
									int background = pixels[dstPos];
									pixels[dstPos] = ((color & 0xff00ff) * srcAlpha + (background & 0xff00ff) * dstAlpha & ~0xff00ff)
											+ ((color & 0xff00) * srcAlpha + (background & 0xff00) * dstAlpha & 0xff0000) >> 8;
								} else if (blendAlpha != 255) {
									int tinted = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
											| (color & 0xff) * tintBlue & 0xff00) >>> 8;
									int background = pixels[dstPos];
									pixels[dstPos] = ((tinted & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((tinted & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
								} else {
									pixels[dstPos] = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
											| (color & 0xff) * tintBlue & 0xff00) >>> 8;
								}
							}
						} else if (colorOp == 3) {
							byte index = indexData[srcIndex];
							int color = index > 0 ? palette[index] : 0;
							int sum = color + blendColor;
							int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							int result = sum - carry | carry - (carry >>> 8);
							// Indices 1 to 127 add their palette colour to blendColor; the rest
							// add 0, and are then mixed with the background when blendAlpha is not
							// 255.
							if (color == 0 && blendAlpha != 255) {
								int background = pixels[dstPos];
								result = ((result & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((result & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
							}
							pixels[dstPos] = result;
						} else {
							if (colorOp != 2) {
								throw new IllegalArgumentException();
							}
							byte index = indexData[srcIndex];
							if (index != 0) {
								int color = palette[index & 0xff];
								int redBlue = (color & 0xff00ff) * blendAlpha & ~0xff00ff;
								int green = (color & 0xff00) * blendAlpha & 0xff0000;
								pixels[dstPos] = ((redBlue | green) >>> 8) + blendPremultiplied;
							}
						}
					} else {
						if (blendMode != 2) {
							throw new IllegalArgumentException();
						}
						if (colorOp == 1) {
							byte index = indexData[srcIndex];
							if (index != 0) {
								int color = palette[index & 0xff];
								int background = pixels[dstPos];
								int sum = color + background;
								int lowSum = (color & 0xff00ff) + (background & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								pixels[dstPos] = sum - carry | carry - (carry >>> 8);
							}
						} else if (colorOp == 0) {
							byte index = indexData[srcIndex];
							if (index != 0) {
								int color = palette[index & 0xff];
								int tinted = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
										| (color & 0xff) * tintBlue & 0xff00) >>> 8;
								int background = pixels[dstPos];
								int sum = tinted + background;
								int lowSum = (tinted & 0xff00ff) + (background & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								pixels[dstPos] = sum - carry | carry - (carry >>> 8);
							}
						} else if (colorOp == 3) {
							byte index = indexData[srcIndex];
							int color = index > 0 ? palette[index] : 0;
							int sum = color + blendColor;
							int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							int result = sum - carry | carry - (carry >>> 8);
							// This matches the blendMode 1 colorOp 3 path exactly, including the
							// signed index test.
							if (color == 0 && blendAlpha != 255) {
								int background = pixels[dstPos];
								result = ((result & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((result & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
							}
							pixels[dstPos] = result;
						} else if (colorOp == 2) {
							byte index = indexData[srcIndex];
							if (index != 0) {
								int color = palette[index & 0xff];
								int shaded = (((color & 0xff00ff) * blendAlpha & ~0xff00ff | (color & 0xff00) * blendAlpha & 0xff0000)
										>>> 8) + blendPremultiplied;
								int background = pixels[dstPos];
								int sum = shaded + background;
								int lowSum = (shaded & 0xff00ff) + (background & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								pixels[dstPos] = sum - carry | carry - (carry >>> 8);
							}
						}
					}
					// Both coordinates advance in step with dst.
					u += stepU;
					v += stepV;
				}
				// The row steps are added to texU and texV themselves, so the fields end the call
				// at the row past the last one.
				texU += rowStepU;
				texV += rowStepV;
				destIndex += rowStride;
			}
			return;
		}
		// With stepU positive and stepV 0, u rises along the row. The span skips pixels with u
		// below 0 and stops before width << 12, and v is tested once per row.
		if (stepV == 0) {
			for (int row = rowCount; row < 0; row++) {
				int dst = destIndex;
				// biasU is added only to the local u; the texU field stays unbiased.
				int u = texU + biasU;
				int v = texV;
				int count = spanCount;
				// A row whose fixed v is outside the texture draws nothing, but the row fields
				// still advance after it.
				if (v >= 0 && v - (this.height << 12) < 0) {
					if (u < 0) {
						// This is ceil(-u / stepU). u -100 with stepU 4096 gives (4096 - 1 + 100)
						// / 4096 = 1, leaving u at 3996.
						int skip = (stepU - 1 - u) / stepU;
						count += skip;
						u += stepU * skip;
						dst += skip;
					}
					// This is minus ceil((width << 12 - u) / stepU), the number of steps that
					// stay left of the right edge.
					int limit = (1 + u - (this.width << 12) - stepU) / stepU;
					// Both values are negative; the span ends at whichever comes first, its own
					// end or the last pixel left of the right edge.
					if (limit > count) {
						count = limit;
					}
					// From here every pixel's u lies in [0, width << 12), and v was checked for
					// the whole row.
					for (; count < 0; count++) {
						int srcIndex = (v >> 12) * this.width + (u >> 12);
						int dstPos = dst++;
						if (blendMode == 0) {
							if (colorOp == 1) {
								pixels[dstPos] = palette[indexData[srcIndex] & 0xff];
							} else if (colorOp == 0) {
								int color = palette[indexData[srcIndex] & 0xff];
								pixels[dstPos] = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
										| (color & 0xff) * tintBlue & 0xff00) >>> 8;
							} else if (colorOp == 3) {
								int color = palette[indexData[srcIndex] & 0xff];
								int sum = color + blendColor;
								int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								pixels[dstPos] = sum - carry | carry - (carry >>> 8);
							} else {
								if (colorOp != 2) {
									throw new IllegalArgumentException();
								}
								int color = palette[indexData[srcIndex] & 0xff];
								pixels[dstPos] = (((color & 0xff00ff) * blendAlpha & ~0xff00ff | (color & 0xff00) * blendAlpha & 0xff0000) >>> 8)
										+ blendPremultiplied;
							}
						} else if (blendMode == 1) {
							if (colorOp == 1) {
								byte index = indexData[srcIndex];
								if (index != 0) {
									pixels[dstPos] = palette[index & 0xff];
								}
							} else if (colorOp == 0) {
								byte index = indexData[srcIndex];
								if (index != 0) {
									int color = palette[index & 0xff];
									// A white blendColor is tested before blendAlpha, so it takes
									// the alpha-only mix whatever blendAlpha holds.
									if ((blendColor & 0xffffff) == 16777215) {
										int srcAlpha = blendColor >>> 24;
										int dstAlpha = 256 - srcAlpha;
										int background = pixels[dstPos];
										pixels[dstPos] = ((color & 0xff00ff) * srcAlpha + (background & 0xff00ff) * dstAlpha & ~0xff00ff)
												+ ((color & 0xff00) * srcAlpha + (background & 0xff00) * dstAlpha & 0xff0000) >> 8;
									} else if (blendAlpha != 255) {
										int tinted = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
												| (color & 0xff) * tintBlue & 0xff00) >>> 8;
										int background = pixels[dstPos];
										pixels[dstPos] = ((tinted & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
												+ ((tinted & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
									} else {
										pixels[dstPos] = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
												| (color & 0xff) * tintBlue & 0xff00) >>> 8;
									}
								}
							} else if (colorOp == 3) {
								byte index = indexData[srcIndex];
								int color = index > 0 ? palette[index] : 0;
								int sum = color + blendColor;
								int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								int result = sum - carry | carry - (carry >>> 8);
								// Colour 0 here comes from index 0, from indices 128 to 255, or
								// from a palette entry that is 0.
								if (color == 0 && blendAlpha != 255) {
									int background = pixels[dstPos];
									result = ((result & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((result & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
								}
								pixels[dstPos] = result;
							} else {
								if (colorOp != 2) {
									throw new IllegalArgumentException();
								}
								byte index = indexData[srcIndex];
								if (index != 0) {
									int color = palette[index & 0xff];
									int redBlue = (color & 0xff00ff) * blendAlpha & ~0xff00ff;
									int green = (color & 0xff00) * blendAlpha & 0xff0000;
									pixels[dstPos] = ((redBlue | green) >>> 8) + blendPremultiplied;
								}
							}
						} else {
							if (blendMode != 2) {
								throw new IllegalArgumentException();
							}
							if (colorOp == 1) {
								byte index = indexData[srcIndex];
								if (index != 0) {
									int color = palette[index & 0xff];
									int background = pixels[dstPos];
									int sum = color + background;
									int lowSum = (color & 0xff00ff) + (background & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									pixels[dstPos] = sum - carry | carry - (carry >>> 8);
								}
							} else if (colorOp == 0) {
								byte index = indexData[srcIndex];
								if (index != 0) {
									int color = palette[index & 0xff];
									int tinted = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
											| (color & 0xff) * tintBlue & 0xff00) >>> 8;
									int background = pixels[dstPos];
									int sum = tinted + background;
									int lowSum = (tinted & 0xff00ff) + (background & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									pixels[dstPos] = sum - carry | carry - (carry >>> 8);
								}
							} else if (colorOp == 3) {
								byte index = indexData[srcIndex];
								int color = index > 0 ? palette[index] : 0;
								int sum = color + blendColor;
								int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								int result = sum - carry | carry - (carry >>> 8);
								// For a non-zero colour, blendMode 2 writes the clamped sum of
								// colour and blendColor over the pixel, without reading the
								// background.
								if (color == 0 && blendAlpha != 255) {
									int background = pixels[dstPos];
									result = ((result & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((result & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
								}
								pixels[dstPos] = result;
							} else if (colorOp == 2) {
								byte index = indexData[srcIndex];
								if (index != 0) {
									int color = palette[index & 0xff];
									int shaded = (((color & 0xff00ff) * blendAlpha & ~0xff00ff | (color & 0xff00) * blendAlpha & 0xff0000)
											>>> 8) + blendPremultiplied;
									int background = pixels[dstPos];
									int sum = shaded + background;
									int lowSum = (shaded & 0xff00ff) + (background & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									pixels[dstPos] = sum - carry | carry - (carry >>> 8);
								}
							}
						}
						// Only u steps per pixel in this branch.
						u += stepU;
					}
				}
				// Unlike the stepU 0 and stepU < 0 branches with one step 0, this one advances
				// both texU and texV between rows.
				texU += rowStepU;
				texV += rowStepV;
				destIndex += rowStride;
			}
			return;
		}
		// With stepU positive and stepV negative, u is skipped up from below 0 and limited at
		// width << 12, then v is skipped down from its upper edge and limited at 0.
		if (stepV < 0) {
			for (int row = rowCount; row < 0; row++) {
				int dst = destIndex;
				int u = texU + biasU;
				int v = texV + biasV;
				int count = spanCount;
				// The u skip comes first and also moves v, so the v test below starts from the
				// advanced v.
				if (u < 0) {
					// This rounds up: u -4096 with stepU 4096 gives 4095 / 4096 + 1 = 1 step,
					// landing u on exactly 0.
					int skip = (stepU - 1 - u) / stepU;
					count += skip;
					u += stepU * skip;
					v += stepV * skip;
					dst += skip;
				}
				// Minus the steps that keep u below width << 12, measured from the u left after
				// the skip.
				int limitU = (1 + u - (this.width << 12) - stepU) / stepU;
				if (limitU > count) {
					count = limitU;
				}
				// After the u skip, v may now be at or above the top of the texture, and only then
				// does it need its own skip.
				int overflowV = v - (this.height << 12);
				if (overflowV >= 0) {
					// This is floor(overflowV / |stepV|) + 1, the steps that bring v below height
					// << 12. u, v and dst move together, so the texel stays on the row's line.
					int skip = (stepV - overflowV) / stepV;
					count += skip;
					u += stepU * skip;
					v += stepV * skip;
					dst += skip;
				}
				// This ends the span before v goes below 0. It only raises count, so any earlier u
				// limit still holds.
				int limitV = (v - stepV) / stepV;
				if (limitV > count) {
					count = limitV;
				}
				// The loop draws only pixels that passed all four edge tests.
				for (; count < 0; count++) {
					int srcIndex = (v >> 12) * this.width + (u >> 12);
					int dstPos = dst++;
					if (blendMode == 0) {
						if (colorOp == 1) {
							pixels[dstPos] = palette[indexData[srcIndex] & 0xff];
						} else if (colorOp == 0) {
							int color = palette[indexData[srcIndex] & 0xff];
							pixels[dstPos] = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
									| (color & 0xff) * tintBlue & 0xff00) >>> 8;
						} else if (colorOp == 3) {
							int color = palette[indexData[srcIndex] & 0xff];
							int sum = color + blendColor;
							int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							pixels[dstPos] = sum - carry | carry - (carry >>> 8);
						} else {
							if (colorOp != 2) {
								throw new IllegalArgumentException();
							}
							int color = palette[indexData[srcIndex] & 0xff];
							pixels[dstPos] = (((color & 0xff00ff) * blendAlpha & ~0xff00ff | (color & 0xff00) * blendAlpha & 0xff0000) >>> 8)
									+ blendPremultiplied;
						}
					} else if (blendMode == 1) {
						if (colorOp == 1) {
							byte index = indexData[srcIndex];
							if (index != 0) {
								pixels[dstPos] = palette[index & 0xff];
							}
						} else if (colorOp == 0) {
							byte index = indexData[srcIndex];
							if (index != 0) {
								int color = palette[index & 0xff];
								// The white test is on blendColor's RGB bytes; tintRed, tintGreen
								// and tintBlue are not consulted on that path.
								if ((blendColor & 0xffffff) == 16777215) {
									int srcAlpha = blendColor >>> 24;
									int dstAlpha = 256 - srcAlpha;
									int background = pixels[dstPos];
									pixels[dstPos] = ((color & 0xff00ff) * srcAlpha + (background & 0xff00ff) * dstAlpha & ~0xff00ff)
											+ ((color & 0xff00) * srcAlpha + (background & 0xff00) * dstAlpha & 0xff0000) >> 8;
								} else if (blendAlpha != 255) {
									int tinted = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
											| (color & 0xff) * tintBlue & 0xff00) >>> 8;
									int background = pixels[dstPos];
									pixels[dstPos] = ((tinted & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((tinted & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
								} else {
									pixels[dstPos] = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
											| (color & 0xff) * tintBlue & 0xff00) >>> 8;
								}
							}
						} else if (colorOp == 3) {
							byte index = indexData[srcIndex];
							int color = index > 0 ? palette[index] : 0;
							int sum = color + blendColor;
							int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							int result = sum - carry | carry - (carry >>> 8);
							// blendAlpha 255 makes every pixel, colour 0 included, the plain
							// clamped sum.
							if (color == 0 && blendAlpha != 255) {
								int background = pixels[dstPos];
								result = ((result & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((result & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
							}
							pixels[dstPos] = result;
						} else {
							if (colorOp != 2) {
								throw new IllegalArgumentException();
							}
							byte index = indexData[srcIndex];
							if (index != 0) {
								int color = palette[index & 0xff];
								int redBlue = (color & 0xff00ff) * blendAlpha & ~0xff00ff;
								int green = (color & 0xff00) * blendAlpha & 0xff0000;
								pixels[dstPos] = ((redBlue | green) >>> 8) + blendPremultiplied;
							}
						}
					} else {
						if (blendMode != 2) {
							throw new IllegalArgumentException();
						}
						if (colorOp == 1) {
							byte index = indexData[srcIndex];
							if (index != 0) {
								int color = palette[index & 0xff];
								int background = pixels[dstPos];
								int sum = color + background;
								int lowSum = (color & 0xff00ff) + (background & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								pixels[dstPos] = sum - carry | carry - (carry >>> 8);
							}
						} else if (colorOp == 0) {
							byte index = indexData[srcIndex];
							if (index != 0) {
								int color = palette[index & 0xff];
								int tinted = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
										| (color & 0xff) * tintBlue & 0xff00) >>> 8;
								int background = pixels[dstPos];
								int sum = tinted + background;
								int lowSum = (tinted & 0xff00ff) + (background & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								pixels[dstPos] = sum - carry | carry - (carry >>> 8);
							}
						} else if (colorOp == 3) {
							byte index = indexData[srcIndex];
							int color = index > 0 ? palette[index] : 0;
							int sum = color + blendColor;
							int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							int result = sum - carry | carry - (carry >>> 8);
							// The blendMode 2 copy of colorOp 3 does not add the background,
							// unlike the other blendMode 2 colour ops.
							if (color == 0 && blendAlpha != 255) {
								int background = pixels[dstPos];
								result = ((result & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((result & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
							}
							pixels[dstPos] = result;
						} else if (colorOp == 2) {
							byte index = indexData[srcIndex];
							if (index != 0) {
								int color = palette[index & 0xff];
								int shaded = (((color & 0xff00ff) * blendAlpha & ~0xff00ff | (color & 0xff00) * blendAlpha & 0xff0000)
										>>> 8) + blendPremultiplied;
								int background = pixels[dstPos];
								int sum = shaded + background;
								int lowSum = (shaded & 0xff00ff) + (background & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								pixels[dstPos] = sum - carry | carry - (carry >>> 8);
							}
						}
					}
					// Both coordinates rise per pixel.
					u += stepU;
					v += stepV;
				}
				// The next row starts from texU and texV moved by the row steps, with biasU and
				// biasV added again.
				texU += rowStepU;
				texV += rowStepV;
				destIndex += rowStride;
			}
			return;
		}
		// In the last case both steps are positive: each coordinate is skipped up from below 0 and
		// limited before its upper edge, u first and then v.
		for (int row = rowCount; row < 0; row++) {
			int dst = destIndex;
			int u = texU + biasU;
			int v = texV + biasV;
			int count = spanCount;
			// Only a negative u needs a skip; a u past the right edge makes the limit 0 or more
			// and empties the row.
			if (u < 0) {
				int skip = (stepU - 1 - u) / stepU;
				count += skip;
				u += stepU * skip;
				v += stepV * skip;
				dst += skip;
			}
			// Both the span end and the texture edge are counted in pixels from the current dst,
			// so comparing them as negative counts picks the nearer end.
			int limitU = (1 + u - (this.width << 12) - stepU) / stepU;
			if (limitU > count) {
				count = limitU;
			}
			// The v skip also moves u forward. The u limit already fixed the span's end, so u
			// stays inside the texture.
			if (v < 0) {
				int skip = (stepV - 1 - v) / stepV;
				count += skip;
				u += stepU * skip;
				v += stepV * skip;
				dst += skip;
			}
			// This is minus ceil(((height << 12) - v) / stepV), the steps that keep v below the
			// bottom edge.
			int limitV = (1 + v - (this.height << 12) - stepV) / stepV;
			if (limitV > count) {
				count = limitV;
			}
			// Each pixel below is addressed as (v >> 12) * width + (u >> 12), both parts already
			// inside the texture.
			for (; count < 0; count++) {
				int srcIndex = (v >> 12) * this.width + (u >> 12);
				int dstPos = dst++;
				if (blendMode == 0) {
					if (colorOp == 1) {
						pixels[dstPos] = palette[indexData[srcIndex] & 0xff];
					} else if (colorOp == 0) {
						int color = palette[indexData[srcIndex] & 0xff];
						pixels[dstPos] = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
								| (color & 0xff) * tintBlue & 0xff00) >>> 8;
					} else if (colorOp == 3) {
						int color = palette[indexData[srcIndex] & 0xff];
						int sum = color + blendColor;
						int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
						int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
						pixels[dstPos] = sum - carry | carry - (carry >>> 8);
					} else {
						if (colorOp != 2) {
							throw new IllegalArgumentException();
						}
						int color = palette[indexData[srcIndex] & 0xff];
						pixels[dstPos] = (((color & 0xff00ff) * blendAlpha & ~0xff00ff | (color & 0xff00) * blendAlpha & 0xff0000) >>> 8)
								+ blendPremultiplied;
					}
				} else if (blendMode == 1) {
					if (colorOp == 1) {
						byte index = indexData[srcIndex];
						if (index != 0) {
							pixels[dstPos] = palette[index & 0xff];
						}
					} else if (colorOp == 0) {
						byte index = indexData[srcIndex];
						if (index != 0) {
							int color = palette[index & 0xff];
							// For a white blendColor, srcAlpha 0 keeps the background exactly, and
							// 255 takes 255/256 of the palette colour.
							if ((blendColor & 0xffffff) == 16777215) {
								int srcAlpha = blendColor >>> 24;
								int dstAlpha = 256 - srcAlpha;
								int background = pixels[dstPos];
								pixels[dstPos] = ((color & 0xff00ff) * srcAlpha + (background & 0xff00ff) * dstAlpha & ~0xff00ff)
										+ ((color & 0xff00) * srcAlpha + (background & 0xff00) * dstAlpha & 0xff0000) >> 8;
							} else if (blendAlpha != 255) {
								int tinted = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
										| (color & 0xff) * tintBlue & 0xff00) >>> 8;
								int background = pixels[dstPos];
								pixels[dstPos] = ((tinted & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((tinted & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
							} else {
								pixels[dstPos] = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
										| (color & 0xff) * tintBlue & 0xff00) >>> 8;
							}
						}
					} else if (colorOp == 3) {
						byte index = indexData[srcIndex];
						int color = index > 0 ? palette[index] : 0;
						int sum = color + blendColor;
						int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
						int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
						int result = sum - carry | carry - (carry >>> 8);
						// The background is read only for this alpha mix; otherwise the pixel is
						// overwritten.
						if (color == 0 && blendAlpha != 255) {
							int background = pixels[dstPos];
							result = ((result & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
									+ ((result & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
						}
						pixels[dstPos] = result;
					} else {
						if (colorOp != 2) {
							throw new IllegalArgumentException();
						}
						byte index = indexData[srcIndex];
						if (index != 0) {
							int color = palette[index & 0xff];
							int redBlue = (color & 0xff00ff) * blendAlpha & ~0xff00ff;
							int green = (color & 0xff00) * blendAlpha & 0xff0000;
							pixels[dstPos] = ((redBlue | green) >>> 8) + blendPremultiplied;
						}
					}
				} else {
					if (blendMode != 2) {
						throw new IllegalArgumentException();
					}
					if (colorOp == 1) {
						byte index = indexData[srcIndex];
						if (index != 0) {
							int color = palette[index & 0xff];
							int background = pixels[dstPos];
							int sum = color + background;
							int lowSum = (color & 0xff00ff) + (background & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							pixels[dstPos] = sum - carry | carry - (carry >>> 8);
						}
					} else if (colorOp == 0) {
						byte index = indexData[srcIndex];
						if (index != 0) {
							int color = palette[index & 0xff];
							int tinted = ((color & 0xff0000) * tintRed & ~0xffffff | (color & 0xff00) * tintGreen & 0xff0000
									| (color & 0xff) * tintBlue & 0xff00) >>> 8;
							int background = pixels[dstPos];
							int sum = tinted + background;
							int lowSum = (tinted & 0xff00ff) + (background & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							pixels[dstPos] = sum - carry | carry - (carry >>> 8);
						}
					} else if (colorOp == 3) {
						byte index = indexData[srcIndex];
						int color = index > 0 ? palette[index] : 0;
						int sum = color + blendColor;
						int lowSum = (color & 0xff00ff) + (blendColor & 0xff00ff);
						int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
						int result = sum - carry | carry - (carry >>> 8);
						// As in blendMode 1, the clamped sum is mixed rather than added for colour
						// 0.
						if (color == 0 && blendAlpha != 255) {
							int background = pixels[dstPos];
							result = ((result & 0xff00ff) * blendAlpha + (background & 0xff00ff) * invAlpha & ~0xff00ff)
									+ ((result & 0xff00) * blendAlpha + (background & 0xff00) * invAlpha & 0xff0000) >> 8;
						}
						pixels[dstPos] = result;
					} else if (colorOp == 2) {
						byte index = indexData[srcIndex];
						if (index != 0) {
							int color = palette[index & 0xff];
							int shaded = (((color & 0xff00ff) * blendAlpha & ~0xff00ff | (color & 0xff00) * blendAlpha & 0xff0000) >>> 8)
									+ blendPremultiplied;
							int background = pixels[dstPos];
							int sum = shaded + background;
							int lowSum = (shaded & 0xff00ff) + (background & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							pixels[dstPos] = sum - carry | carry - (carry >>> 8);
						}
					}
				}
				// u and v both advance by their per-pixel steps.
				u += stepU;
				v += stepV;
			}
			// The row fields are the only state carried to the next row; a later call starts from
			// where this loop leaves them.
			texU += rowStepU;
			texV += rowStepV;
			destIndex += rowStride;
		}
	}

	/**
	 * Draws the sprite scaled to the given size. Source positions are fixed point
	 * with 16 fractional bits.
	 */
	final void drawSprite(int x, int y, int width, int height, int colorOp, int color, int blendMode) {
		// A disposed renderer throws IllegalStateException before any argument is used or any
		// pixel touched.
		if (renderer.isDisposed()) {
			throw new IllegalStateException();
		}
		// width and height are the destination size in pixels. A size of 0 or less returns at
		// once, without checking blendMode or colorOp.
		if (width > 0 && height > 0) {
			// srcX and srcY are 16.16 positions within the stored pixels, starting at the first
			// stored column and row.
			int srcX = 0;
			int srcY = 0;
			int stride = renderer.width;
			// The full size includes offsetX columns on the left and trimRight on the right
			// around the width stored columns. Rows are handled the same way with offsetY,
			// height and trimBottom.
			int fullWidth = this.offsetX + this.width + this.trimRight;
			// fullHeight counts the empty rows above and below as well as the stored ones, so
			// scaling maps the whole padded sprite onto the requested size.
			int fullHeight = this.offsetY + this.height + this.trimBottom;
			// This is the source distance per destination column in 16.16. fullWidth 8 drawn 16
			// wide gives 0x8000, half a source column per pixel.
			int stepX = (fullWidth << 16) / width;
			// The vertical step comes from fullHeight and the requested height in the same way.
			int stepY = (fullHeight << 16) / height;
			// Destination columns that land in the empty left margin are dropped. skip is the
			// number of columns before the source reaches offsetX, rounded up.
			if (this.offsetX > 0) {
				// With offsetX 2 and stepX 0x8000, (0x20000 + 0x7fff) / 0x8000 = 4, so x moves
				// right by 4.
				int skip = ((this.offsetX << 16) + stepX - 1) / stepX;
				x += skip;
				// srcX keeps the amount by which the first kept column lands past the margin: 4 *
				// 0x8000 - 0x20000 = 0 in the example above.
				srcX += skip * stepX - (this.offsetX << 16);
			}
			// The rows above the stored pixels are dropped the same way, and srcY keeps the
			// leftover 16-bit fraction.
			if (this.offsetY > 0) {
				int skip = ((this.offsetY << 16) + stepY - 1) / stepY;
				y += skip;
				srcY += skip * stepY - (this.offsetY << 16);
			}
			// Any margin shrinks the drawn width to the destination columns whose source lands
			// inside the stored width. Stored width 4, srcX 0 and stepX 0x8000 give (0x40000 +
			// 0x7fff) / 0x8000 = 8.
			if (this.width < fullWidth) {
				width = ((this.width << 16) - srcX + stepX - 1) / stepX;
			}
			// The same rounding-up count trims the drawn height to the stored rows.
			if (this.height < fullHeight) {
				height = ((this.height << 16) - srcY + stepY - 1) / stepY;
			}
			// dst is the first destination pixel before screen clipping. dstSkip takes dst from
			// the end of a drawn row to the start of the next one.
			int dst = x + y * stride;
			int dstSkip = stride - width;
			// Rows at or below clipBottom are cut. This uses the unclipped y, and the top clip
			// below trims from the other end, so the two do not overlap.
			if (y + height > renderer.clipBottom) {
				height -= y + height - renderer.clipBottom;
			}
			// Rows above clipTop are dropped. dst moves by whole screen rows and srcY by one stepY
			// per dropped row.
			if (y < renderer.clipTop) {
				int clip = renderer.clipTop - y;
				height -= clip;
				dst += clip * stride;
				srcY += stepY * clip;
			}
			// Columns past clipRight are dropped. dstSkip grows by the same amount, so each row
			// still ends at the start of the next.
			if (x + width > renderer.clipRight) {
				int clip = x + width - renderer.clipRight;
				width -= clip;
				dstSkip += clip;
			}
			// Columns left of clipLeft are dropped. dst and srcX move by the clip, and dstSkip
			// grows by it, so the row pitch stays stride. If clipping leaves no width or height,
			// the loops below write nothing.
			if (x < renderer.clipLeft) {
				int clip = renderer.clipLeft - x;
				width -= clip;
				dst += clip;
				srcX += stepX * clip;
				dstSkip += clip;
			}
			// The mode checks below run even when clipping left nothing to draw, so an unknown
			// mode still throws.
			int[] pixels = renderer.pixels;
			if (blendMode == 0) {
				if (colorOp == 1) {
					// rowStartX holds the clipped start column; each row resets srcX to it after
					// the inner loop.
					int rowStartX = srcX;
					for (int row = -height; row < 0; row++) {
						// The integer part of srcY selects the stored row. Its index is that row
						// times width.
						int rowOffset = (srcY >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							// Only the integer part of srcX picks the stored column, so each
							// destination pixel takes the source pixel at or left of its position.
							pixels[dst++] = palette[indexData[(srcX >> 16) + rowOffset] & 0xff];
							srcX += stepX;
						}
						// srcY moves once per destination row; at a scale above 1, several rows in
						// a row can share one stored row.
						srcY += stepY;
						srcX = rowStartX;
						dst += dstSkip;
					}
					return;
				}
				if (colorOp == 0) {
					// The three tint factors come from color's RGB bytes, so each lies in 0 to
					// 255. Its top byte is not used in this mode.
					int red = (color & 0xff0000) >> 16;
					int green = (color & 0xff00) >> 8;
					int blue = color & 0xff;
					int rowStartX = srcX;
					for (int row = -height; row < 0; row++) {
						int rowOffset = (srcY >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							int source = palette[indexData[(srcX >> 16) + rowOffset] & 0xff];
							// A factor of 255 leaves a channel at 255/256 of its value; 0 makes it
							// black.
							pixels[dst++] = ((source & 0xff0000) * red & ~0xffffff | (source & 0xff00) * green & 0xff0000
									| (source & 0xff) * blue & 0xff00) >>> 8;
							srcX += stepX;
						}
						srcY += stepY;
						srcX = rowStartX;
						dst += dstSkip;
					}
					return;
				}
				if (colorOp == 3) {
					int rowStartX = srcX;
					for (int row = -height; row < 0; row++) {
						int rowOffset = (srcY >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							byte index = indexData[(srcX >> 16) + rowOffset];
							// The signed test means indices 128 to 255 also give colour 0, so
							// those pixels become color alone.
							int source = index > 0 ? palette[index] : 0;
							// This is the same per-channel saturating add as in drawAffine.
							// In opaque mode, index 0 pixels are written too.
							int sum = source + color;
							int lowSum = (source & 0xff00ff) + (color & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							pixels[dst++] = sum - carry | carry - (carry >>> 8);
							srcX += stepX;
						}
						srcY += stepY;
						srcX = rowStartX;
						dst += dstSkip;
					}
					return;
				}
				if (colorOp == 2) {
					// Here colorOp 2 mixes the source with color. srcAlpha, from color's top byte,
					// weights the source, and color's RGB is scaled once by 256 - srcAlpha before
					// the loop.
					int srcAlpha = color >>> 24;
					int dstAlpha = 256 - srcAlpha;
					// The parameter color is overwritten with its scaled RGB. For color
					// 0x80FF0000, srcAlpha is 128 and the red term becomes 255 * 128 >> 8 = 127.
					color = ((color & 0xff00ff) * dstAlpha & ~0xff00ff | (color & 0xff00) * dstAlpha & 0xff0000) >>> 8;
					int rowStartX = srcX;
					for (int row = -height; row < 0; row++) {
						int rowOffset = (srcY >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							int source = palette[indexData[(srcX >> 16) + rowOffset] & 0xff];
							// Continuing that example, a source red of 100 is drawn as (100 * 128
							// >> 8) + 127 = 177. Each channel's two parts add to at most 255, so
							// no carry crosses channels.
							pixels[dst++] = (((source & 0xff00ff) * srcAlpha & ~0xff00ff | (source & 0xff00) * srcAlpha & 0xff0000)
									>>> 8) + color;
							srcX += stepX;
						}
						srcY += stepY;
						srcX = rowStartX;
						dst += dstSkip;
					}
					return;
				}
				// blendMode 0 accepts colorOp 0 to 3 only.
				throw new IllegalArgumentException();
			}
			// blendMode 1 skips index 0 for colorOp 0, 1 and 2. colorOp 3 writes every pixel.
			if (blendMode == 1) {
				if (colorOp == 1) {
					int rowStartX = srcX;
					for (int row = -height; row < 0; row++) {
						int rowOffset = (srcY >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							byte index = indexData[(srcX >> 16) + rowOffset];
							// Index 0 leaves the pixel as it was, and dst still steps on, so the
							// following pixels stay aligned.
							if (index != 0) {
								pixels[dst++] = palette[index & 0xff];
							} else {
								dst++;
							}
							srcX += stepX;
						}
						srcY += stepY;
						srcX = rowStartX;
						dst += dstSkip;
					}
					return;
				}
				if (colorOp == 0) {
					int rowStartX = srcX;
					// A white color means no tint, so this path only mixes the palette colour with
					// the background at color's top-byte alpha.
					if ((color & 0xffffff) == 16777215) {
						// srcAlpha and dstAlpha always sum to 256. srcAlpha 0 keeps the background
						// exactly.
						int srcAlpha = color >>> 24;
						int dstAlpha = 256 - srcAlpha;
						for (int row = -height; row < 0; row++) {
							int rowOffset = (srcY >> 16) * this.width;
							for (int col = -width; col < 0; col++) {
								byte index = indexData[(srcX >> 16) + rowOffset];
								if (index != 0) {
									int source = palette[index & 0xff];
									int background = pixels[dst];
									// Red and blue go through one multiply and green through
									// another; ~0xff00ff and 0xff0000 keep the high byte of each
									// weighted sum.
									pixels[dst++] = ((source & 0xff00ff) * srcAlpha + (background & 0xff00ff) * dstAlpha & ~0xff00ff)
											+ ((source & 0xff00) * srcAlpha + (background & 0xff00) * dstAlpha & 0xff0000) >> 8;
								} else {
									dst++;
								}
								srcX += stepX;
							}
							srcY += stepY;
							srcX = rowStartX;
							dst += dstSkip;
						}
						return;
					}
					// For any other colour, the RGB bytes give the tint factors and the top byte
					// gives the mix weight.
					int red = (color & 0xff0000) >> 16;
					int green = (color & 0xff00) >> 8;
					int blue = color & 0xff;
					int srcAlpha = color >>> 24;
					int dstAlpha = 256 - srcAlpha;
					for (int row = -height; row < 0; row++) {
						int rowOffset = (srcY >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							byte index = indexData[(srcX >> 16) + rowOffset];
							if (index != 0) {
								int source = palette[index & 0xff];
								// At srcAlpha 255 the tinted colour is written without reading the
								// background. Any lower value mixes it in, so srcAlpha 0 keeps the
								// background exactly.
								if (srcAlpha != 255) {
									int tinted = ((source & 0xff0000) * red & ~0xffffff | (source & 0xff00) * green & 0xff0000
											| (source & 0xff) * blue & 0xff00) >>> 8;
									int background = pixels[dst];
									pixels[dst++] = ((tinted & 0xff00ff) * srcAlpha + (background & 0xff00ff) * dstAlpha & ~0xff00ff)
											+ ((tinted & 0xff00) * srcAlpha + (background & 0xff00) * dstAlpha & 0xff0000) >> 8;
								} else {
									pixels[dst++] = ((source & 0xff0000) * red & ~0xffffff | (source & 0xff00) * green & 0xff0000
											| (source & 0xff) * blue & 0xff00) >>> 8;
								}
							} else {
								dst++;
							}
							srcX += stepX;
						}
						srcY += stepY;
						srcX = rowStartX;
						dst += dstSkip;
					}
					return;
				}
				if (colorOp == 3) {
					int rowStartX = srcX;
					// The top byte of color weights only pixels whose source is 0. It also takes
					// part in the sum, where it is added without clamping.
					int srcAlpha = color >>> 24;
					int dstAlpha = 256 - srcAlpha;
					for (int row = -height; row < 0; row++) {
						int rowOffset = (srcY >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							byte index = indexData[(srcX >> 16) + rowOffset];
							// Only indices 1 to 127 read the palette; the rest give 0, and that 0
							// triggers the background mix below.
							int source = index > 0 ? palette[index] : 0;
							int sum = source + color;
							int lowSum = (source & 0xff00ff) + (color & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							int result = sum - carry | carry - (carry >>> 8);
							// A source of 0 plus color is just color, which is then mixed with the
							// background at srcAlpha. Every other pixel is written as the clamped
							// sum.
							if (source == 0 && srcAlpha != 255) {
								int background = pixels[dst];
								result = ((result & 0xff00ff) * srcAlpha + (background & 0xff00ff) * dstAlpha & ~0xff00ff)
										+ ((result & 0xff00) * srcAlpha + (background & 0xff00) * dstAlpha & 0xff0000) >> 8;
							}
							pixels[dst++] = result;
							srcX += stepX;
						}
						srcY += stepY;
						srcX = rowStartX;
						dst += dstSkip;
					}
					return;
				}
				if (colorOp == 2) {
					// This is the same scale-then-add as blendMode 0 colorOp 2, with color's RGB
					// pre-scaled by 256 - srcAlpha, but index 0 pixels are skipped.
					int srcAlpha = color >>> 24;
					int dstAlpha = 256 - srcAlpha;
					color = ((color & 0xff00ff) * dstAlpha & ~0xff00ff | (color & 0xff00) * dstAlpha & 0xff0000) >>> 8;
					int rowStartX = srcX;
					for (int row = -height; row < 0; row++) {
						int rowOffset = (srcY >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							byte index = indexData[(srcX >> 16) + rowOffset];
							// Index 0 skips both the scale and the add, leaving the destination as
							// it was.
							if (index != 0) {
								int source = palette[index & 0xff];
								pixels[dst++] = (((source & 0xff00ff) * srcAlpha & ~0xff00ff | (source & 0xff00) * srcAlpha & 0xff0000)
										>>> 8) + color;
							} else {
								dst++;
							}
							srcX += stepX;
						}
						srcY += stepY;
						srcX = rowStartX;
						dst += dstSkip;
					}
					return;
				}
				throw new IllegalArgumentException();
			}
			// blendMode 2 adds onto the destination with per-channel clamping. A value above 2
			// ends at the final throw.
			if (blendMode == 2) {
				// Each non-zero index adds its palette colour to the background.
				if (colorOp == 1) {
					int rowStartX = srcX;
					for (int row = -height; row < 0; row++) {
						int rowOffset = (srcY >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							byte index = indexData[(srcX >> 16) + rowOffset];
							if (index != 0) {
								int source = palette[index & 0xff];
								int background = pixels[dst];
								// The clamp makes repeated draws saturate at 255 per channel
								// instead of wrapping.
								int sum = source + background;
								int lowSum = (source & 0xff00ff) + (background & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								pixels[dst++] = sum - carry | carry - (carry >>> 8);
							} else {
								dst++;
							}
							srcX += stepX;
						}
						srcY += stepY;
						srcX = rowStartX;
						dst += dstSkip;
					}
					return;
				}
				if (colorOp == 0) {
					int rowStartX = srcX;
					// The tint factors are color's RGB bytes; color's top byte is ignored in this
					// mode.
					int red = (color & 0xff0000) >> 16;
					int green = (color & 0xff00) >> 8;
					int blue = color & 0xff;
					for (int row = -height; row < 0; row++) {
						int rowOffset = (srcY >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							byte index = indexData[(srcX >> 16) + rowOffset];
							if (index != 0) {
								int source = palette[index & 0xff];
								// The tinted source is what gets added, so a factor of 0 leaves
								// that background channel untouched.
								int tinted = ((source & 0xff0000) * red & ~0xffffff | (source & 0xff00) * green & 0xff0000
										| (source & 0xff) * blue & 0xff00) >>> 8;
								int background = pixels[dst];
								int sum = tinted + background;
								int lowSum = (tinted & 0xff00ff) + (background & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								pixels[dst++] = sum - carry | carry - (carry >>> 8);
							} else {
								dst++;
							}
							srcX += stepX;
						}
						srcY += stepY;
						srcX = rowStartX;
						dst += dstSkip;
					}
					return;
				}
				// colorOp 3 here makes two clamped adds: the source plus color, then that result
				// plus the background. Every pixel is written, index 0 included.
				if (colorOp == 3) {
					int rowStartX = srcX;
					for (int row = -height; row < 0; row++) {
						int rowOffset = (srcY >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							byte index = indexData[(srcX >> 16) + rowOffset];
							int source = index > 0 ? palette[index] : 0;
							// Sources with index 0 or 128 to 255 are 0, so those pixels still add
							// color to the background.
							int sum = source + color;
							int lowSum = (source & 0xff00ff) + (color & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							int added = sum - carry | carry - (carry >>> 8);
							// The background is read for every pixel in this mode.
							int background = pixels[dst];
							int total = added + background;
							int lowTotal = (added & 0xff00ff) + (background & 0xff00ff);
							int totalCarry = (lowTotal & 0x1000100) + (total - lowTotal & 0x10000);
							// The second add uses the same carry method as the first, so each
							// channel is clamped at 255 twice.
							pixels[dst++] = total - totalCarry | totalCarry - (totalCarry >>> 8);
							srcX += stepX;
						}
						srcY += stepY;
						srcX = rowStartX;
						dst += dstSkip;
					}
					return;
				}
				if (colorOp == 2) {
					// As in the other modes, color's RGB is pre-scaled by 256 - srcAlpha and the
					// source by srcAlpha; the mixed value is then added onto the background.
					int srcAlpha = color >>> 24;
					int dstAlpha = 256 - srcAlpha;
					color = ((color & 0xff00ff) * dstAlpha & ~0xff00ff | (color & 0xff00) * dstAlpha & 0xff0000) >>> 8;
					int rowStartX = srcX;
					for (int row = -height; row < 0; row++) {
						int rowOffset = (srcY >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							byte index = indexData[(srcX >> 16) + rowOffset];
							if (index != 0) {
								int source = palette[index & 0xff];
								// shaded stays within 255 per channel when both parts were scaled
								// from bytes, so only the final add needs the clamp.
								int shaded = (((source & 0xff00ff) * srcAlpha & ~0xff00ff | (source & 0xff00) * srcAlpha & 0xff0000)
										>>> 8) + color;
								int background = pixels[dst];
								int sum = shaded + background;
								int lowSum = (shaded & 0xff00ff) + (background & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								pixels[dst++] = sum - carry | carry - (carry >>> 8);
							} else {
								dst++;
							}
							srcX += stepX;
						}
						srcY += stepY;
						srcX = rowStartX;
						dst += dstSkip;
					}
					return;
				}
				// blendMode 2 takes colorOp 0 to 3; anything else throws here.
				throw new IllegalArgumentException();
			}
			// A blendMode outside 0 to 2 throws, but only when the requested size was positive.
			throw new IllegalArgumentException();
		}
	}

	/** Draws only the parts of each row that fall inside the runs of the clip shape. */
	final void drawModel(int x, int y, ClipShape shape, int shapeX, int shapeY) {
		// Fails with IllegalStateException once the renderer is disposed, before any clipping.
		if (renderer.isDisposed()) {
			throw new IllegalStateException();
		}
		// The stored pixels start offsetX columns and offsetY rows past the given
		// position.
		x += this.offsetX;
		y += this.offsetY;
		// src indexes indexData. It starts at the first stored pixel and moves with every clip.
		int src = 0;
		int stride = renderer.width;
		int width = this.width;
		int height = this.height;
		// width + dstSkip must equal stride, and width + srcSkip must equal width. Every clip
		// below keeps both sums.
		int dstSkip = stride - width;
		int srcSkip = 0;
		// dst is the screen index of the stored pixels' top-left corner, before clipping.
		int dst = x + y * stride;
		// Rows above clipTop are dropped: src moves by whole stored rows and dst by whole screen
		// rows.
		if (y < renderer.clipTop) {
			int clip = renderer.clipTop - y;
			height -= clip;
			y = renderer.clipTop;
			// width is still the full stored width here, because the top clip runs before the left
			// and right clips.
			src += clip * width;
			dst += clip * stride;
		}
		// Rows at or below clipBottom are cut from the height only; src and dst need no change.
		if (y + height > renderer.clipBottom) {
			height -= y + height - renderer.clipBottom;
		}
		// Columns left of clipLeft are dropped. x becomes clipLeft, so the run tests below compare
		// against the clipped left edge.
		if (x < renderer.clipLeft) {
			int clip = renderer.clipLeft - x;
			width -= clip;
			x = renderer.clipLeft;
			src += clip;
			dst += clip;
			// Moving the clip into both skips keeps each row's full advance at this.width for src
			// and stride for dst.
			srcSkip += clip;
			dstSkip += clip;
		}
		// Columns past clipRight are cut from width and added to both skips.
		if (x + width > renderer.clipRight) {
			int clip = x + width - renderer.clipRight;
			width -= clip;
			srcSkip += clip;
			dstSkip += clip;
		}
		// Nothing is drawn when clipping leaves no rows or no columns.
		if (width > 0 && height > 0) {
			// The shape must be a ClipRows, or the cast throws ClassCastException. Its arrays
			// give, for each shape row, a start column relative to shapeX and a run length.
			ClipRows rows = (ClipRows) shape;
			int[] starts = rows.rowOffsets;
			int[] lengths = rows.rowWidths;
			int[] pixels = renderer.pixels;
			// firstRow is the later of the clipped top and the shape's first row.
			int firstRow = y;
			// The rows above the shape are skipped by whole rows. The source moves by the stored
			// row length, width, not by the clipped width.
			if (shapeY > firstRow) {
				firstRow = shapeY;
				dst += (shapeY - y) * stride;
				src += (shapeY - y) * this.width;
			}
			// Drawing stops at whichever ends first, the shape's rows or the clipped sprite. y 10,
			// height 20, shapeY 15 and 8 shape rows give rows 15 to 22.
			int endRow = shapeY + starts.length < y + height ? shapeY + starts.length : y + height;
			// A shape entirely above or below the clipped sprite gives endRow at or before
			// firstRow, and no row is drawn.
			for (int row = firstRow; row < endRow; row++) {
				// runStart is a screen column: the shape's start for this row, moved by shapeX.
				int runStart = starts[row - shapeY] + shapeX;
				int runLength = lengths[row - shapeY];
				// visible starts as the clipped row width and shrinks by any gap before the run.
				int visible = width;
				// The run begins left of the clipped left edge, so its first cut columns are
				// off-screen.
				if (x > runStart) {
					int cut = x - runStart;
					// If the whole run lies left of x, the row is skipped. x 10, runStart 6 and
					// runLength 3 give cut 4, which is at least 3.
					if (cut >= runLength) {
						// A skipped row still moves src and dst by exactly one stored row and one
						// screen row.
						src += width + srcSkip;
						dst += width + dstSkip;
						continue;
					}
					// The run now starts at x, so src and dst are already at its first column.
					runLength -= cut;
				} else {
					// The run begins at or right of x; gap is how many clipped columns come before
					// it.
					int gap = runStart - x;
					// If the run starts at or past the clipped right edge, nothing on this row is
					// drawn.
					if (gap >= width) {
						src += width + srcSkip;
						dst += width + dstSkip;
						continue;
					}
					// src and dst step over the gap, and visible shrinks to the columns from the
					// run's start to the right edge.
					src += gap;
					visible -= gap;
					dst += gap;
				}
				// trailing counts the clipped columns after the run, which must be stepped over to
				// finish the row.
				int trailing = 0;
				// A run longer than the visible columns is cut at the right edge. A shorter one
				// leaves trailing columns: visible 10 and runLength 4 give trailing 6.
				if (visible < runLength) {
					runLength = visible;
				} else {
					trailing = visible - runLength;
				}
				// Inside the run, index 0 is transparent and any other index stores its palette
				// colour; no colour op or blend mode applies.
				for (int col = -runLength; col < 0; col++) {
					byte index = indexData[src++];
					if (index != 0) {
						pixels[dst++] = palette[index & 0xff];
					} else {
						dst++;
					}
				}
				// Gap or cut, run and trailing add up to the clipped width, so with the skips each
				// row moves src by this.width and dst by stride.
				src += trailing + srcSkip;
				dst += trailing + dstSkip;
			}
		}
	}

	/**
	 * Every call throws IllegalStateException, whatever the arguments.
	 */
	final void drawShaded(int x, int y, int width, int height, int colorOp, int color) {
		throw new IllegalStateException();
	}

	/**
	 * Draws the prepared transformed spans, limited per row to the given
	 * line starts and widths.
	 */
	final void drawAffineClipped(int[] lineStarts, int[] lineWidths, int xOffset, int yOffset) {
		// This uses the same branch structure and texture clipping as drawAffine, plus a
		// per-row limit from the line tables. It always draws plain palette colours, with index 0
		// transparent.
		int[] pixels = renderer.pixels;
		// The line tables are consulted only after the texture clipping, so each row's span is the
		// overlap of the texture run and the table's line.
		if (stepU == 0) {
			if (stepV == 0) {
				for (int row = rowCount; row < 0; row++) {
					// line picks the table entry for this row. Rows with a negative line are
					// passed over, but destIndex still advances for them.
					int line = row + yOffset;
					if (line >= 0) {
						// The first row past the end of lineStarts returns at once. The remaining
						// rows are not visited, and the fields stay at that row.
						if (line >= lineStarts.length) {
							return;
						}
						int dst = destIndex;
						int u = texU;
						int v = texV;
						int count = spanCount;
						// Both coordinates are constant, so a single range test decides the whole
						// row.
						if (u >= 0 && v >= 0 && u - (this.width << 12) < 0 && v - (this.height << 12) < 0) {
							// start is a column relative to the row's first destination pixel,
							// destIndex.
							int start = lineStarts[line] - xOffset;
							// minCount is minus the line's width, counted from the line's start
							// column.
							int minCount = -lineWidths[line];
							// dst - destIndex is the number of pixels the texture clip has already
							// skipped. lead is how much further the line starts. If lead is 0 or
							// less, the line started earlier, and minCount is shortened by that
							// overlap. For example, start 3, width 10 and 5 skipped give lead -2
							// and minCount -8, so the span ends at column 13.
							int lead = start - (dst - destIndex);
							// The line starts further right than dst: every local moves forward by
							// lead, as a texture skip would.
							if (lead > 0) {
								dst += lead;
								count += lead;
								u += stepU * lead;
								v += stepV * lead;
							} else {
								minCount -= lead;
							}
							// Both values are negative; the larger keeps only pixels inside both
							// the texture range and the line. A line that ends before dst leaves
							// count at 0 or more.
							if (count < minCount) {
								count = minCount;
							}
							// Both steps are 0, so every pixel reads the same texel; index 0
							// leaves the pixel as it was.
							for (; count < 0; count++) {
								byte index = indexData[(v >> 12) * this.width + (u >> 12)];
								if (index != 0) {
									pixels[dst++] = palette[index & 0xff];
								} else {
									dst++;
								}
							}
						}
					}
					// Only destIndex advances between rows here; texU and texV keep their values.
					destIndex += rowStride;
				}
				return;
			}
			// v falls along the row. The texture skip and limit match drawAffine's stepV < 0 case,
			// and the line limit is applied after them.
			if (stepV < 0) {
				for (int row = rowCount; row < 0; row++) {
					int line = row + yOffset;
					if (line >= 0) {
						if (line >= lineStarts.length) {
							return;
						}
						int dst = destIndex;
						int u = texU;
						int v = texV + biasV;
						int count = spanCount;
						if (u >= 0 && u - (this.width << 12) < 0) {
							int overflow = v - (this.height << 12);
							if (overflow >= 0) {
								// Same count as in drawAffine: floor(overflow / |stepV|) + 1 steps
								// bring v below the upper edge.
								int skip = (stepV - overflow) / stepV;
								count += skip;
								v += stepV * skip;
								dst += skip;
							}
							// This limit keeps v at 0 or above before the line tables are applied.
							int limit = (v - stepV) / stepV;
							if (limit > count) {
								count = limit;
							}
							// The line limit has to come after the texture skips, because lead is
							// measured from how far dst has already moved.
							int start = lineStarts[line] - xOffset;
							int minCount = -lineWidths[line];
							// A negative lead means the texture skip already moved dst past the
							// line's start.
							int lead = start - (dst - destIndex);
							if (lead > 0) {
								dst += lead;
								count += lead;
								u += stepU * lead;
								v += stepV * lead;
							} else {
								minCount -= lead;
							}
							// A span that starts inside the line but runs past its end is cut
							// here.
							if (count < minCount) {
								count = minCount;
							}
							for (; count < 0; count++) {
								byte index = indexData[(v >> 12) * this.width + (u >> 12)];
								if (index != 0) {
									pixels[dst++] = palette[index & 0xff];
								} else {
									dst++;
								}
								// Only v steps per pixel; u stays at the row's value.
								v += stepV;
							}
						}
					}
					// texU advances by rowStepU between rows; texV keeps its value in this branch.
					texU += rowStepU;
					destIndex += rowStride;
				}
				return;
			}
			// v rises along the row. Pixels with v below 0 are skipped, and the span stops before
			// height << 12.
			for (int row = rowCount; row < 0; row++) {
				int line = row + yOffset;
				if (line >= 0) {
					if (line >= lineStarts.length) {
						return;
					}
					int dst = destIndex;
					int u = texU;
					int v = texV + biasV;
					int count = spanCount;
					// A u outside the texture skips the texture clip, the line clip and the loop
					// for this row.
					if (u >= 0 && u - (this.width << 12) < 0) {
						// The skip rounds up, so the first drawn pixel has v at 0 or above.
						if (v < 0) {
							int skip = (stepV - 1 - v) / stepV;
							count += skip;
							v += stepV * skip;
							dst += skip;
						}
						// This is minus the steps that stay below the bottom edge, as in
						// drawAffine.
						int limit = (1 + v - (this.height << 12) - stepV) / stepV;
						if (limit > count) {
							count = limit;
						}
						// start is measured from destIndex, the row's first pixel, not from the
						// current dst.
						int start = lineStarts[line] - xOffset;
						int minCount = -lineWidths[line];
						int lead = start - (dst - destIndex);
						if (lead > 0) {
							dst += lead;
							count += lead;
							u += stepU * lead;
							v += stepV * lead;
						} else {
							minCount -= lead;
						}
						if (count < minCount) {
							count = minCount;
						}
						for (; count < 0; count++) {
							byte index = indexData[(v >> 12) * this.width + (u >> 12)];
							if (index != 0) {
								pixels[dst++] = palette[index & 0xff];
							} else {
								dst++;
							}
							// v steps per pixel, u is fixed for the row.
							v += stepV;
						}
					}
				}
				// The same row advance as the stepV < 0 branch: texU and destIndex only.
				texU += rowStepU;
				destIndex += rowStride;
			}
			return;
		}
		// With stepU negative, u falls along the row, and the cases again split on the sign of
		// stepV.
		if (stepU < 0) {
			// stepV is 0, so v is tested once per row and only u is clipped before the line limit.
			if (stepV == 0) {
				for (int row = rowCount; row < 0; row++) {
					int line = row + yOffset;
					if (line >= 0) {
						if (line >= lineStarts.length) {
							return;
						}
						int dst = destIndex;
						int u = texU + biasU;
						int v = texV;
						int count = spanCount;
						// A v outside the texture drops the row, but texV and destIndex still
						// advance.
						if (v >= 0 && v - (this.height << 12) < 0) {
							// u at or past width << 12 needs floor(overflow / |stepU|) + 1 steps
							// to get back inside.
							int overflow = u - (this.width << 12);
							if (overflow >= 0) {
								int skip = (stepU - overflow) / stepU;
								count += skip;
								u += stepU * skip;
								dst += skip;
							}
							int limit = (u - stepU) / stepU;
							if (limit > count) {
								count = limit;
							}
							// If the line starts beyond both skips, lead moves dst and count
							// together, so the span's end does not move.
							int start = lineStarts[line] - xOffset;
							int minCount = -lineWidths[line];
							int lead = start - (dst - destIndex);
							if (lead > 0) {
								dst += lead;
								count += lead;
								u += stepU * lead;
								v += stepV * lead;
							} else {
								minCount -= lead;
							}
							if (count < minCount) {
								count = minCount;
							}
							for (; count < 0; count++) {
								byte index = indexData[(v >> 12) * this.width + (u >> 12)];
								if (index != 0) {
									pixels[dst++] = palette[index & 0xff];
								} else {
									dst++;
								}
								// Only u steps per pixel.
								u += stepU;
							}
						}
					}
					// This branch advances texV but not texU between rows.
					texV += rowStepV;
					destIndex += rowStride;
				}
				return;
			}
			// Both steps are negative, so u is clipped from its upper edge and then v, before the
			// line limit.
			if (stepV < 0) {
				for (int row = rowCount; row < 0; row++) {
					int line = row + yOffset;
					if (line >= 0) {
						if (line >= lineStarts.length) {
							return;
						}
						int dst = destIndex;
						int u = texU + biasU;
						int v = texV + biasV;
						int count = spanCount;
						// The u skip also moves v, so the v overflow below is measured after it.
						int overflowU = u - (this.width << 12);
						if (overflowU >= 0) {
							int skip = (stepU - overflowU) / stepU;
							count += skip;
							u += stepU * skip;
							v += stepV * skip;
							dst += skip;
						}
						int limitU = (u - stepU) / stepU;
						if (limitU > count) {
							count = limitU;
						}
						// If overflowV is 0 or more, one extra step is needed even when it is
						// exactly 0.
						int overflowV = v - (this.height << 12);
						if (overflowV >= 0) {
							int skip = (stepV - overflowV) / stepV;
							count += skip;
							u += stepU * skip;
							v += stepV * skip;
							dst += skip;
						}
						int limitV = (v - stepV) / stepV;
						if (limitV > count) {
							count = limitV;
						}
						// The line tables are read only for rows that passed the line-range checks
						// above.
						int start = lineStarts[line] - xOffset;
						int minCount = -lineWidths[line];
						int lead = start - (dst - destIndex);
						if (lead > 0) {
							dst += lead;
							count += lead;
							u += stepU * lead;
							v += stepV * lead;
						} else {
							minCount -= lead;
						}
						if (count < minCount) {
							count = minCount;
						}
						// Each drawn pixel satisfies both texture edges and lies within the
						// table's line.
						for (; count < 0; count++) {
							byte index = indexData[(v >> 12) * this.width + (u >> 12)];
							if (index != 0) {
								pixels[dst++] = palette[index & 0xff];
							} else {
								dst++;
							}
							u += stepU;
							v += stepV;
						}
					}
					// All three row fields advance here.
					texU += rowStepU;
					texV += rowStepV;
					destIndex += rowStride;
				}
				return;
			}
			// stepU is negative and stepV positive: u is clipped from its upper edge, then v from
			// below 0.
			for (int row = rowCount; row < 0; row++) {
				int line = row + yOffset;
				if (line >= 0) {
					if (line >= lineStarts.length) {
						return;
					}
					int dst = destIndex;
					int u = texU + biasU;
					int v = texV + biasV;
					int count = spanCount;
					// This has the same u upper-edge skip as drawAffine's matching branch.
					int overflowU = u - (this.width << 12);
					if (overflowU >= 0) {
						int skip = (stepU - overflowU) / stepU;
						count += skip;
						u += stepU * skip;
						v += stepV * skip;
						dst += skip;
					}
					int limitU = (u - stepU) / stepU;
					if (limitU > count) {
						count = limitU;
					}
					// The v skip is counted from the v left after the u skip.
					if (v < 0) {
						int skip = (stepV - 1 - v) / stepV;
						count += skip;
						u += stepU * skip;
						v += stepV * skip;
						dst += skip;
					}
					int limitV = (1 + v - (this.height << 12) - stepV) / stepV;
					if (limitV > count) {
						count = limitV;
					}
					int start = lineStarts[line] - xOffset;
					int minCount = -lineWidths[line];
					int lead = start - (dst - destIndex);
					if (lead > 0) {
						dst += lead;
						count += lead;
						u += stepU * lead;
						v += stepV * lead;
					} else {
						minCount -= lead;
					}
					if (count < minCount) {
						count = minCount;
					}
					for (; count < 0; count++) {
						byte index = indexData[(v >> 12) * this.width + (u >> 12)];
						if (index != 0) {
							pixels[dst++] = palette[index & 0xff];
						} else {
							dst++;
						}
						// u falls and v rises per pixel.
						u += stepU;
						v += stepV;
					}
				}
				texU += rowStepU;
				texV += rowStepV;
				destIndex += rowStride;
			}
			return;
		}
		// With stepU positive and stepV 0, u rises and v is tested once per row.
		if (stepV == 0) {
			for (int row = rowCount; row < 0; row++) {
				int line = row + yOffset;
				if (line >= 0) {
					if (line >= lineStarts.length) {
						return;
					}
					int dst = destIndex;
					int u = texU + biasU;
					int v = texV;
					int count = spanCount;
					// The v test drops the whole row when v is outside the texture.
					if (v >= 0 && v - (this.height << 12) < 0) {
						// This is ceil(-u / stepU) steps, the same rounding as drawAffine.
						if (u < 0) {
							int skip = (stepU - 1 - u) / stepU;
							count += skip;
							u += stepU * skip;
							dst += skip;
						}
						int limit = (1 + u - (this.width << 12) - stepU) / stepU;
						if (limit > count) {
							count = limit;
						}
						// lead and minCount work as in the constant-texel branch.
						int start = lineStarts[line] - xOffset;
						int minCount = -lineWidths[line];
						int lead = start - (dst - destIndex);
						if (lead > 0) {
							dst += lead;
							count += lead;
							u += stepU * lead;
							v += stepV * lead;
						} else {
							minCount -= lead;
						}
						if (count < minCount) {
							count = minCount;
						}
						for (; count < 0; count++) {
							byte index = indexData[(v >> 12) * this.width + (u >> 12)];
							if (index != 0) {
								pixels[dst++] = palette[index & 0xff];
							} else {
								dst++;
							}
							u += stepU;
						}
					}
				}
				// This branch advances both texU and texV between rows.
				texU += rowStepU;
				texV += rowStepV;
				destIndex += rowStride;
			}
			return;
		}
		// stepU is positive and stepV negative, so u is skipped up from below 0 and v down from
		// its upper edge.
		if (stepV < 0) {
			for (int row = rowCount; row < 0; row++) {
				int line = row + yOffset;
				if (line >= 0) {
					if (line >= lineStarts.length) {
						return;
					}
					int dst = destIndex;
					int u = texU + biasU;
					int v = texV + biasV;
					int count = spanCount;
					// The u skip comes first and also moves v.
					if (u < 0) {
						int skip = (stepU - 1 - u) / stepU;
						count += skip;
						u += stepU * skip;
						v += stepV * skip;
						dst += skip;
					}
					int limitU = (1 + u - (this.width << 12) - stepU) / stepU;
					if (limitU > count) {
						count = limitU;
					}
					// overflowV uses the v left after the u skip.
					int overflowV = v - (this.height << 12);
					if (overflowV >= 0) {
						int skip = (stepV - overflowV) / stepV;
						count += skip;
						u += stepU * skip;
						v += stepV * skip;
						dst += skip;
					}
					int limitV = (v - stepV) / stepV;
					if (limitV > count) {
						count = limitV;
					}
					// After both texture clips, the line limit can only shorten the span or move
					// its start.
					int start = lineStarts[line] - xOffset;
					int minCount = -lineWidths[line];
					int lead = start - (dst - destIndex);
					if (lead > 0) {
						dst += lead;
						count += lead;
						u += stepU * lead;
						v += stepV * lead;
					} else {
						minCount -= lead;
					}
					if (count < minCount) {
						count = minCount;
					}
					for (; count < 0; count++) {
						byte index = indexData[(v >> 12) * this.width + (u >> 12)];
						if (index != 0) {
							pixels[dst++] = palette[index & 0xff];
						} else {
							dst++;
						}
						u += stepU;
						v += stepV;
					}
				}
				texU += rowStepU;
				texV += rowStepV;
				destIndex += rowStride;
			}
			return;
		}
		// Both steps are positive: each coordinate is skipped up from below 0 and limited before
		// its upper edge.
		for (int row = rowCount; row < 0; row++) {
			int line = row + yOffset;
			if (line >= 0) {
				if (line >= lineStarts.length) {
					return;
				}
				int dst = destIndex;
				int u = texU + biasU;
				int v = texV + biasV;
				int count = spanCount;
				// Negative u is skipped first, rounding up so that the first pixel has u at 0 or
				// above.
				if (u < 0) {
					int skip = (stepU - 1 - u) / stepU;
					count += skip;
					u += stepU * skip;
					v += stepV * skip;
					dst += skip;
				}
				int limitU = (1 + u - (this.width << 12) - stepU) / stepU;
				if (limitU > count) {
					count = limitU;
				}
				// The v skip then moves u too, which stays inside because the u limit fixed the
				// span's end.
				if (v < 0) {
					int skip = (stepV - 1 - v) / stepV;
					count += skip;
					u += stepU * skip;
					v += stepV * skip;
					dst += skip;
				}
				int limitV = (1 + v - (this.height << 12) - stepV) / stepV;
				if (limitV > count) {
					count = limitV;
				}
				// The line's start column is converted to a step count from destIndex before the
				// lead test.
				int start = lineStarts[line] - xOffset;
				int minCount = -lineWidths[line];
				int lead = start - (dst - destIndex);
				if (lead > 0) {
					dst += lead;
					count += lead;
					u += stepU * lead;
					v += stepV * lead;
				} else {
					minCount -= lead;
				}
				if (count < minCount) {
					count = minCount;
				}
				// Only pixels inside the texture and inside the line are visited; index 0 stays
				// transparent.
				for (; count < 0; count++) {
					byte index = indexData[(v >> 12) * this.width + (u >> 12)];
					if (index != 0) {
						pixels[dst++] = palette[index & 0xff];
					} else {
						dst++;
					}
					u += stepU;
					v += stepV;
				}
			}
			// The row fields move on for the next row, whether or not this row drew anything.
			texU += rowStepU;
			texV += rowStepV;
			destIndex += rowStride;
		}
	}

	/**
	 * Every call throws IllegalStateException, whatever the arguments.
	 */
	final void updateLayer(int x, int y, int color) {
		throw new IllegalStateException();
	}

	/** Draws the sprite unscaled at the given position. */
	final void drawSpriteSimple(int x, int y, int colorOp, int color, int blendMode) {
		// Throws IllegalStateException once the renderer is disposed, before clipping.
		if (renderer.isDisposed()) {
			throw new IllegalStateException();
		}
		// stride is the screen row length in pixels; dst moves by it from row to row.
		int stride = renderer.width;
		// The stored pixels start offsetX columns and offsetY rows past the given
		// position.
		x += this.offsetX;
		y += this.offsetY;
		// dst is the screen index of the first stored pixel before clipping.
		int dst = y * stride + x;
		// src walks indexData in storage order and moves by the clips and by srcSkip each row.
		int src = 0;
		// height and width start at the stored size, with no scaling in this method.
		int height = this.height;
		int width = this.width;
		// width + dstSkip must equal stride, and width + srcSkip must equal width. The clips
		// below move columns from width into both skips.
		int dstSkip = stride - width;
		int srcSkip = 0;
		// Rows above clipTop are dropped by moving src a whole stored row and dst a whole screen
		// row per clipped row.
		if (y < renderer.clipTop) {
			int clip = renderer.clipTop - y;
			height -= clip;
			y = renderer.clipTop;
			// width is still the full stored width here, because the left and right clips come
			// after the top clip.
			src += clip * width;
			dst += clip * stride;
		}
		// Rows at or below clipBottom are cut, measured from the already clipped y.
		if (y + height > renderer.clipBottom) {
			height -= y + height - renderer.clipBottom;
		}
		// Columns left of clipLeft move src and dst forward, and both skips grow so each row's
		// total advance stays the same.
		if (x < renderer.clipLeft) {
			int clip = renderer.clipLeft - x;
			width -= clip;
			x = renderer.clipLeft;
			src += clip;
			dst += clip;
			srcSkip += clip;
			dstSkip += clip;
		}
		// Columns past clipRight are only added to the skips, since the row starts do not change.
		if (x + width > renderer.clipRight) {
			int clip = x + width - renderer.clipRight;
			width -= clip;
			srcSkip += clip;
			dstSkip += clip;
		}
		// When clipping leaves nothing, the method returns without checking blendMode or colorOp.
		if (width > 0 && height > 0) {
			int[] pixels = renderer.pixels;
			// blendMode 0 overwrites every covered pixel, index 0 included.
			if (blendMode == 0) {
				// colorOp 1 stores the raw palette entry, alpha byte included.
				if (colorOp == 1) {
					for (int row = -height; row < 0; row++) {
						// copies four pixels per step, then the remainder
						int end = dst + width - 3;
						// end is 3 short of the row's end, so each pass of four stays inside the
						// row. Width 10 gives passes at offsets 0 and 4, then two single pixels
						// after end += 3.
						while (dst < end) {
							pixels[dst++] = palette[indexData[src++] & 0xff];
							pixels[dst++] = palette[indexData[src++] & 0xff];
							pixels[dst++] = palette[indexData[src++] & 0xff];
							pixels[dst++] = palette[indexData[src++] & 0xff];
						}
						// end now marks the true end of the row for the remaining 0 to 3 pixels.
						end += 3;
						while (dst < end) {
							pixels[dst++] = palette[indexData[src++] & 0xff];
						}
						// dstSkip and srcSkip carry dst and src to the first drawn column of the
						// next row.
						dst += dstSkip;
						src += srcSkip;
					}
					return;
				}
				if (colorOp == 0) {
					// The tint factors are color's RGB bytes; its top byte is not used in this
					// mode.
					int red = (color & 0xff0000) >> 16;
					int green = (color & 0xff00) >> 8;
					int blue = color & 0xff;
					for (int row = -height; row < 0; row++) {
						for (int col = -width; col < 0; col++) {
							// Each channel becomes channel * factor >> 8, so factor 255 gives
							// 255/256 and 0 gives black.
							int source = palette[indexData[src++] & 0xff];
							pixels[dst++] = ((source & 0xff0000) * red & ~0xffffff | (source & 0xff00) * green & 0xff0000
									| (source & 0xff) * blue & 0xff00) >>> 8;
						}
						dst += dstSkip;
						src += srcSkip;
					}
					return;
				}
				if (colorOp == 3) {
					for (int row = -height; row < 0; row++) {
						for (int col = -width; col < 0; col++) {
							// Here the index is read unsigned, so indices 128 to 255 reach the
							// palette, unlike the blendMode 1 and 2 versions of this op below.
							int source = palette[indexData[src++] & 0xff];
							// This is a per-channel saturating add, as in drawAffine. In
							// opaque mode, index 0 is included.
							int sum = source + color;
							int lowSum = (source & 0xff00ff) + (color & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							pixels[dst++] = sum - carry | carry - (carry >>> 8);
						}
						dst += dstSkip;
						src += srcSkip;
					}
					return;
				}
				if (colorOp == 2) {
					// srcAlpha from color's top byte weights the source, and the rest of color is
					// pre-scaled by 256 - srcAlpha.
					int srcAlpha = color >>> 24;
					int dstAlpha = 256 - srcAlpha;
					// The parameter color now holds the pre-scaled RGB, so the loop adds a
					// constant per pixel. srcAlpha 0 makes every pixel this constant.
					color = ((color & 0xff00ff) * dstAlpha & ~0xff00ff | (color & 0xff00) * dstAlpha & 0xff0000) >>> 8;
					for (int row = -height; row < 0; row++) {
						for (int col = -width; col < 0; col++) {
							int source = palette[indexData[src++] & 0xff];
							pixels[dst++] = (((source & 0xff00ff) * srcAlpha & ~0xff00ff | (source & 0xff00) * srcAlpha & 0xff0000)
									>>> 8) + color;
						}
						dst += dstSkip;
						src += srcSkip;
					}
					return;
				}
				// blendMode 0 accepts only colorOp 0 to 3.
				throw new IllegalArgumentException();
			}
			if (blendMode == 1) {
				// The transparent copy is unrolled like the opaque one, with index 0 leaving the
				// pixel as it was.
				if (colorOp == 1) {
					for (int row = -height; row < 0; row++) {
						int end = dst + width - 3;
						// Four pixels per pass, each tested on its own; dst moves on for skipped
						// pixels too.
						while (dst < end) {
							// Index 0 is transparent; indices 128 to 255 are negative bytes, so
							// they still draw.
							byte first = indexData[src++];
							if (first != 0) {
								pixels[dst++] = palette[first & 0xff];
							} else {
								dst++;
							}
							byte second = indexData[src++];
							if (second != 0) {
								pixels[dst++] = palette[second & 0xff];
							} else {
								dst++;
							}
							byte third = indexData[src++];
							if (third != 0) {
								pixels[dst++] = palette[third & 0xff];
							} else {
								dst++;
							}
							byte fourth = indexData[src++];
							if (fourth != 0) {
								pixels[dst++] = palette[fourth & 0xff];
							} else {
								dst++;
							}
						}
						// The last 0 to 3 pixels of the row are handled one at a time.
						end += 3;
						while (dst < end) {
							byte index = indexData[src++];
							if (index != 0) {
								pixels[dst++] = palette[index & 0xff];
							} else {
								dst++;
							}
						}
						dst += dstSkip;
						src += srcSkip;
					}
					return;
				}
				if (colorOp == 0) {
					// A white color skips tinting and only mixes with the background at color's
					// top-byte alpha.
					if ((color & 0xffffff) == 16777215) {
						int srcAlpha = color >>> 24;
						int dstAlpha = 256 - srcAlpha;
						for (int row = -height; row < 0; row++) {
							for (int col = -width; col < 0; col++) {
								byte index = indexData[src++];
								if (index != 0) {
									int source = palette[index & 0xff];
									int background = pixels[dst];
									// Red and blue share one multiply, green has its own, and both
									// are shifted down by 8 together.
									pixels[dst++] = ((source & 0xff00ff) * srcAlpha + (background & 0xff00ff) * dstAlpha & ~0xff00ff)
											+ ((source & 0xff00) * srcAlpha + (background & 0xff00) * dstAlpha & 0xff0000) >> 8;
								} else {
									dst++;
								}
							}
							dst += dstSkip;
							src += srcSkip;
						}
						return;
					}
					// Otherwise color's RGB bytes are the tint factors and its top byte the mix
					// weight.
					int red = (color & 0xff0000) >> 16;
					int green = (color & 0xff00) >> 8;
					int blue = color & 0xff;
					int srcAlpha = color >>> 24;
					int dstAlpha = 256 - srcAlpha;
					for (int row = -height; row < 0; row++) {
						for (int col = -width; col < 0; col++) {
							byte index = indexData[src++];
							if (index != 0) {
								int source = palette[index & 0xff];
								// At srcAlpha 255 the tinted pixel replaces the background without
								// reading it.
								if (srcAlpha != 255) {
									int tinted = ((source & 0xff0000) * red & ~0xffffff | (source & 0xff00) * green & 0xff0000
											| (source & 0xff) * blue & 0xff00) >>> 8;
									int background = pixels[dst];
									pixels[dst++] = ((tinted & 0xff00ff) * srcAlpha + (background & 0xff00ff) * dstAlpha & ~0xff00ff)
											+ ((tinted & 0xff00) * srcAlpha + (background & 0xff00) * dstAlpha & 0xff0000) >> 8;
								} else {
									pixels[dst++] = ((source & 0xff0000) * red & ~0xffffff | (source & 0xff00) * green & 0xff0000
											| (source & 0xff) * blue & 0xff00) >>> 8;
								}
							} else {
								dst++;
							}
						}
						dst += dstSkip;
						src += srcSkip;
					}
					return;
				}
				if (colorOp == 3) {
					// The weights are used only for pixels whose looked-up colour is 0.
					int srcAlpha = color >>> 24;
					int dstAlpha = 256 - srcAlpha;
					for (int row = -height; row < 0; row++) {
						for (int col = -width; col < 0; col++) {
							byte index = indexData[src++];
							// The signed test means only indices 1 to 127 read the palette.
							int source = index > 0 ? palette[index] : 0;
							int sum = source + color;
							int lowSum = (source & 0xff00ff) + (color & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							int result = sum - carry | carry - (carry >>> 8);
							// A zero source makes the result color itself, which is then mixed
							// with the background at srcAlpha.
							if (source == 0 && srcAlpha != 255) {
								int background = pixels[dst];
								result = ((result & 0xff00ff) * srcAlpha + (background & 0xff00ff) * dstAlpha & ~0xff00ff)
										+ ((result & 0xff00) * srcAlpha + (background & 0xff00) * dstAlpha & 0xff0000) >> 8;
							}
							pixels[dst++] = result;
						}
						dst += dstSkip;
						src += srcSkip;
					}
					return;
				}
				if (colorOp == 2) {
					// This is the same scale-then-add as blendMode 0, but index 0 pixels are
					// skipped.
					int srcAlpha = color >>> 24;
					int dstAlpha = 256 - srcAlpha;
					color = ((color & 0xff00ff) * dstAlpha & ~0xff00ff | (color & 0xff00) * dstAlpha & 0xff0000) >>> 8;
					for (int row = -height; row < 0; row++) {
						for (int col = -width; col < 0; col++) {
							byte index = indexData[src++];
							// Only non-zero indices are scaled and written.
							if (index != 0) {
								int source = palette[index & 0xff];
								pixels[dst++] = (((source & 0xff00ff) * srcAlpha & ~0xff00ff | (source & 0xff00) * srcAlpha & 0xff0000)
										>>> 8) + color;
							} else {
								dst++;
							}
						}
						dst += dstSkip;
						src += srcSkip;
					}
					return;
				}
				// blendMode 1 takes colorOp 0 to 3 only.
				throw new IllegalArgumentException();
			}
			if (blendMode == 2) {
				// blendMode 2 adds each result onto the background, with every channel clamped at
				// 255.
				if (colorOp == 1) {
					for (int row = -height; row < 0; row++) {
						for (int col = -width; col < 0; col++) {
							byte index = indexData[src++];
							if (index != 0) {
								int source = palette[index & 0xff];
								int background = pixels[dst];
								// Palette colour plus background, clamped per channel: red 200 on
								// red 100 gives 255.
								int sum = source + background;
								int lowSum = (source & 0xff00ff) + (background & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								pixels[dst++] = sum - carry | carry - (carry >>> 8);
							} else {
								dst++;
							}
						}
						dst += dstSkip;
						src += srcSkip;
					}
					return;
				}
				if (colorOp == 0) {
					// The tinted colour is what gets added; tint factors come from color's RGB
					// bytes.
					int red = (color & 0xff0000) >> 16;
					int green = (color & 0xff00) >> 8;
					int blue = color & 0xff;
					for (int row = -height; row < 0; row++) {
						for (int col = -width; col < 0; col++) {
							byte index = indexData[src++];
							if (index != 0) {
								int source = palette[index & 0xff];
								int tinted = ((source & 0xff0000) * red & ~0xffffff | (source & 0xff00) * green & 0xff0000
										| (source & 0xff) * blue & 0xff00) >>> 8;
								int background = pixels[dst];
								int sum = tinted + background;
								int lowSum = (tinted & 0xff00ff) + (background & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								pixels[dst++] = sum - carry | carry - (carry >>> 8);
							} else {
								dst++;
							}
						}
						dst += dstSkip;
						src += srcSkip;
					}
					return;
				}
				if (colorOp == 3) {
					// Every pixel is drawn here: color is added even where the source index is 0.
					for (int row = -height; row < 0; row++) {
						for (int col = -width; col < 0; col++) {
							byte index = indexData[src++];
							int source = index > 0 ? palette[index] : 0;
							int sum = source + color;
							int lowSum = (source & 0xff00ff) + (color & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							// added is the clamped sum of source and color; it is then added to
							// the background with a second clamp.
							int added = sum - carry | carry - (carry >>> 8);
							// The background is read for every pixel, so this always lightens or
							// keeps the destination.
							int background = pixels[dst];
							int total = added + background;
							int lowTotal = (added & 0xff00ff) + (background & 0xff00ff);
							int totalCarry = (lowTotal & 0x1000100) + (total - lowTotal & 0x10000);
							pixels[dst++] = total - totalCarry | totalCarry - (totalCarry >>> 8);
						}
						dst += dstSkip;
						src += srcSkip;
					}
					return;
				}
				if (colorOp == 2) {
					// The mix of source and pre-scaled color is added onto the background for
					// non-zero indices.
					int srcAlpha = color >>> 24;
					int dstAlpha = 256 - srcAlpha;
					color = ((color & 0xff00ff) * dstAlpha & ~0xff00ff | (color & 0xff00) * dstAlpha & 0xff0000) >>> 8;
					for (int row = -height; row < 0; row++) {
						for (int col = -width; col < 0; col++) {
							byte index = indexData[src++];
							if (index != 0) {
								int source = palette[index & 0xff];
								// shaded is the source scaled by srcAlpha plus color's RGB scaled
								// by 256 - srcAlpha, which stays within a byte per channel.
								int shaded = (((source & 0xff00ff) * srcAlpha & ~0xff00ff | (source & 0xff00) * srcAlpha & 0xff0000)
										>>> 8) + color;
								int background = pixels[dst];
								int sum = shaded + background;
								int lowSum = (shaded & 0xff00ff) + (background & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								pixels[dst++] = sum - carry | carry - (carry >>> 8);
							} else {
								dst++;
							}
						}
						dst += dstSkip;
						src += srcSkip;
					}
					return;
				}
				// blendMode 2 takes colorOp 0 to 3; others throw.
				throw new IllegalArgumentException();
			}
			// A blendMode outside 0 to 2 throws, but only when clipping left something to draw.
			throw new IllegalArgumentException();
		}
	}
}
