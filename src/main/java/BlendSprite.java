/**
 * Holds a sprite as packed ARGB ints and draws it into the renderer's int pixel buffer, clipped to
 * the renderer's clip rectangle. drawSpriteSimple draws at natural size and drawSprite stretches
 * to a requested size. drawModel limits an unscaled draw to a mask's row spans. drawAffine and
 * drawAffineClipped walk transformed rows using walker fields (rowCount, destIndex, texU, texV,
 * the steps and biases); these must be set before each call, and the two methods advance them.
 * Colour work runs on packed channels with four shared tricks: per-channel tint, clamped add,
 * shade toward a colour, and an alpha blend whose weights sum to 256. updateLayer and drawShaded
 * copy screen data back into the sprite's pixels.
 */
final class BlendSprite
	extends SpriteBase
{

	/**
	 * Texels as packed ARGB, row-major with the width field as the row length, so every method
	 * finds texel (col, row) at row * width + col. The first constructor fills a fresh array and
	 * the second keeps the array it is given. The alpha byte is the blend weight on the
	 * alpha-blending paths, and it is the byte updateLayer rewrites.
	 */
	int[] pixels;

	/**
	 * Alpha-blends the sprite at (x, y) plus its offsets where it overlaps both the renderer clip
	 * and the mask's spans. Mask row r covers screen row maskY + r, columns rowStarts[r] + maskX
	 * for rowWidths[r] pixels. The mask must be a ClipRows, or the cast throws ClassCastException,
	 * but only once something is visible.
	 */
	final void drawModel(int x, int y, ClipShape mask, int maskX, int maskY) {
		// The disposed check runs before clipping, so even a sprite lying wholly outside the clip
		// throws IllegalStateException on a disposed renderer.
		if (renderer.isDisposed()) {
			throw new IllegalStateException();
		}
		// offsetX and offsetY place the stored texels inside the full frame. (x, y) is the frame's
		// top-left corner, and the first stored texel lands offsetX, offsetY further on.
		x += offsetX;
		y += offsetY;
		int src = 0;
		int stride = renderer.width;
		int cols = this.width;
		int rows = this.height;
		// destSkip and srcSkip are the jumps taken after a row's drawn run. The clips below keep
		// cols + srcSkip equal to this.width and cols + destSkip equal to stride, so run plus skip
		// always lands on the same column of the next row.
		int destSkip = stride - cols;
		int srcSkip = 0;
		int dest = x + y * stride;
		// The top clip has to come before the column clips, because cut * cols is a whole number
		// of texel rows only while cols still equals this.width. Example: y = 5 and clipTop = 8
		// drop 3 rows, moving src by 3 * cols and dest by 3 * stride.
		if (y < renderer.clipTop) {
			int cut = renderer.clipTop - y;
			rows -= cut;
			y = renderer.clipTop;
			src += cut * cols;
			dest += cut * stride;
		}
		// Uses y already raised to clipTop, so rows ends as the count of rows between max(y,
		// clipTop) and clipBottom. It can reach 0 or below, and the test further down then draws
		// nothing.
		if (y + rows > renderer.clipBottom) {
			rows -= y + rows - renderer.clipBottom;
		}
		// Left clip: the hidden columns are skipped on the first row by moving src and dest. On
		// later rows the same cut, added to both skips, skips them again.
		if (x < renderer.clipLeft) {
			int cut = renderer.clipLeft - x;
			cols -= cut;
			x = renderer.clipLeft;
			src += cut;
			dest += cut;
			srcSkip += cut;
			destSkip += cut;
		}
		// Right clip: the run just gets shorter and both skips absorb the hidden tail. The
		// pointers stay where they are.
		if (x + cols > renderer.clipRight) {
			int cut = x + cols - renderer.clipRight;
			cols -= cut;
			srcSkip += cut;
			destSkip += cut;
		}
		// An empty clipped area returns here without writing.
		if (cols > 0 && rows > 0) {
			ClipRows spans = (ClipRows) mask;
			int[] rowStarts = spans.rowOffsets;
			int[] rowWidths = spans.rowWidths;
			int[] screen = renderer.pixels;
			// Rows above the mask are never drawn: the first row moves to maskY and both pointers
			// jump maskY - y rows. src steps this.width per row because that stays its true row
			// length even after the column clips.
			int startRow = y;
			if (maskY > startRow) {
				startRow = maskY;
				dest += (maskY - y) * stride;
				src += (maskY - y) * this.width;
			}
			// The last row is the lower of the mask's bottom (maskY plus rowStarts.length) and the
			// clipped sprite bottom. A mask wholly above or below leaves startRow at or past
			// endRow, so no row runs. rowWidths must hold at least rowStarts.length entries, since
			// both arrays are read with the same index.
			int endRow = maskY + rowStarts.length < y + rows ? maskY + rowStarts.length : y + rows;
			for (int row = startRow; row < endRow; row++) {
				// Mask rows count from maskY, and maskX moves every span start into screen
				// columns.
				int spanStart = rowStarts[row - maskY] + maskX;
				int spanWidth = rowWidths[row - maskY];
				int visible = cols;
				// The span begins left of the run, so its width is cut by the part before x.
				// Example: x = 10, span start 5 and width 8 leave 3 pixels, columns 10 to 12. A
				// span ending at or before x draws nothing, and the row is passed with cols +
				// srcSkip and cols + destSkip.
				if (x > spanStart) {
					int skip = x - spanStart;
					if (skip >= spanWidth) {
						src += cols + srcSkip;
						dest += cols + destSkip;
						continue;
					}
					spanWidth -= skip;
				} else {
					// The span begins at or right of x, so both pointers move to it and visible
					// shrinks. Example: x = 10, cols = 20 and span start 15 move 5 and leave 15
					// visible. A span starting at or beyond the run's end is passed over like a
					// missed row.
					int skip = spanStart - x;
					if (skip >= cols) {
						src += cols + srcSkip;
						dest += cols + destSkip;
						continue;
					}
					src += skip;
					visible -= skip;
					dest += skip;
				}
				// Draws the smaller of visible and the span width; remaining is the visible part
				// after the span, which still has to be stepped over. Example: visible 20 and span
				// 3 draw 3 and leave remaining 17, while visible 15 and span 30 draw 15 and leave
				// 0.
				int remaining = 0;
				if (visible < spanWidth) {
					spanWidth = visible;
				} else {
					remaining = visible - spanWidth;
				}
				// n counts up from -spanWidth to 0, so exactly spanWidth pixels are drawn, with
				// src and dest moving one step each.
				for (int n = -spanWidth; n < 0; n++) {
					int texel = pixels[src++];
					// Alpha blend with weights a and 256 - a, which sum to 256, so each channel's
					// weighted sum stays within 16 bits. Red and blue share one multiply through
					// the 0xff00ff mask and green gets its own. The ~0xff00ff mask keeps red's
					// product in the top byte and blue's in bits 8 to 15, 0xff0000 keeps green's,
					// and >> 8 shifts all three back. Example: red 200 over 100 with a = 128 gives
					// (200 * 128 + 100 * 128) >> 8 = 150.
					int srcAlpha = texel >>> 24;
					int invAlpha = 256 - srcAlpha;
					int dstPixel = screen[dest];
					screen[dest++] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
							+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
				}
				// Left skip, drawn span, remaining and clip skip add up to a full row, so src and
				// dest land on the same starting column of the next row.
				src += remaining + srcSkip;
				dest += remaining + destSkip;
			}
			return;
		}
	}

	/**
	 * Copies a width x height block out of a larger row-major ARGB array; the block starts at
	 * offset, and source rows are scanLength entries apart. The sprite owns the new array, so
	 * later writes to source do not reach it. source must hold at least offset + (height - 1) *
	 * scanLength + width entries, or the copy throws ArrayIndexOutOfBoundsException.
	 */
	BlendSprite(SoftwareRenderer2 toolkit, int[] source, int offset, int scanLength, int width, int height) {
		super(toolkit, width, height);
		pixels = new int[width * height];
		// scanLength becomes the gap between the end of one copied row and the start of the next.
		// Example: scanLength 64 and width 16 leave 48, so after 16 copies offset jumps 48 entries
		// to the next source row.
		scanLength -= this.width;
		int index = 0;
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				pixels[index++] = source[offset++];
			}
			offset += scanLength;
		}
	}

	/**
	 * Alpha-blends the transformed sprite, limited per row to the given spans.
	 */
	final void drawAffineClipped(int[] spanStarts, int[] spanWidths, int originX, int rowOffset) {
		// Walker state lives in fields. rowCount is a negative row count stepped up to 0,
		// destIndex is the screen index where the current row starts, and texU and texV are the
		// 20.12 texture coordinates there. stepU and stepV change those per pixel; rowStepU,
		// rowStepV and rowStride change them per row; spanCount is each row's negative pixel
		// count. destIndex, and in most branches texU and texV, are advanced in place, so they
		// must be set again before another call.
		int[] screen = renderer.pixels;
		// The nine branches differ only in how each row is clipped to the texture, which depends
		// on the signs of stepU and stepV. With stepU == 0, u is the same along the whole row, so
		// it is tested once per row instead of being clipped.
		if (stepU == 0) {
			// With both steps zero, the whole row samples one texel, so one test on (u, v) draws
			// or skips the row.
			if (stepV == 0) {
				int row = rowCount;
				while (row < 0) {
					// rowOffset maps walker rows onto mask rows. Example: rowCount -5 and
					// rowOffset 3 give mask rows -2, -1, 0, 1 and 2; the first two are passed
					// without drawing but still move destIndex.
					int maskRow = row + rowOffset;
					if (maskRow >= 0) {
						// Mask rows only increase, so the first row past the mask's end ends the
						// call. Rows still left in rowCount are not drawn, and the fields keep the
						// values of the row reached.
						if (maskRow >= spanStarts.length) {
							return;
						}
						int dest = destIndex;
						int u = texU;
						int v = texV;
						int count = spanCount;
						// Keeps u in [0, width << 12) and v in [0, height << 12), so the texel
						// index below stays inside pixels for the whole row.
						if (u >= 0 && v >= 0 && u - (width << 12) < 0 && v - (height << 12) < 0) {
							// Fits the row to its mask span. spanStart is the span's first pixel
							// counted from destIndex, and dest - destIndex is how far texture
							// clipping has already moved. Example: with dest 3 ahead, spanStart 5
							// and width 4, skip 2 moves dest, count, u and v by 2 pixels, and at
							// most 4 are drawn. With spanStart 1 instead, skip is -2 and minCount
							// becomes -2, allowing only the 2 span pixels still ahead.
							int spanStart = spanStarts[maskRow] - originX;
							int minCount = -spanWidths[maskRow];
							int skip = spanStart - (dest - destIndex);
							if (skip > 0) {
								dest += skip;
								count += skip;
								u += stepU * skip;
								v += stepV * skip;
							} else {
								minCount -= skip;
							}
							// count and minCount are negative, so taking the larger keeps the
							// shorter run and both the texture limit and the span limit hold. If
							// the row is already past the span's end, minCount turns positive and
							// nothing is drawn; a skip that uses up count does the same.
							if (count < minCount) {
								count = minCount;
							}
							for (; count < 0; count++) {
								// No per-pixel bounds check: u and v were tested for the row, and
								// neither moves along it.
								int texel = pixels[(v >> 12) * width + (u >> 12)];
								int srcAlpha = texel >>> 24;
								int invAlpha = 256 - srcAlpha;
								int dstPixel = screen[dest];
								screen[dest++] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
							}
						}
					}
					row++;
					destIndex += rowStride;
				}
				return;
			}
			// With stepV < 0, v falls along the row. Pixels with v still at or past the bottom
			// edge are skipped first, and the run stops before v drops below 0. biasV is added to
			// texV only in branches where v changes along the row.
			if (stepV < 0) {
				int row = rowCount;
				while (row < 0) {
					int maskRow = row + rowOffset;
					if (maskRow >= 0) {
						if (maskRow >= spanStarts.length) {
							return;
						}
						int dest = destIndex;
						int u = texU;
						int v = texV + biasV;
						int count = spanCount;
						// u does not change along the row, so one test on u keeps or drops the
						// whole row.
						if (u >= 0 && u - (width << 12) < 0) {
							int overflowV;
							// Round-up count of the steps that bring v below height << 12.
							// Example: height 10 (40960), v = 45056 and stepV = -2048 give
							// overflow 4096 and (-2048 - 4096) / -2048 = 3 steps, to 38912; two
							// steps would stop at 40960, still outside.
							if ((overflowV = v - (height << 12)) >= 0) {
								int steps = (stepV - overflowV) / stepV;
								count += steps;
								v += stepV * steps;
								dest += steps;
							}
							int limitV;
							// Negative count of the pixels before v goes below 0, equal to
							// -(floor(v / -stepV) + 1). Example: v = 38912 and stepV = -2048 give
							// -20, covering v from 38912 down to 0. Taking the larger of this and
							// count keeps the shorter run.
							if ((limitV = (v - stepV) / stepV) > count) {
								count = limitV;
							}
							int spanStart = spanStarts[maskRow] - originX;
							int minCount = -spanWidths[maskRow];
							int skip = spanStart - (dest - destIndex);
							if (skip > 0) {
								dest += skip;
								count += skip;
								u += stepU * skip;
								v += stepV * skip;
							} else {
								minCount -= skip;
							}
							if (count < minCount) {
								count = minCount;
							}
							// Only v moves per pixel; u was checked once for the row.
							for (; count < 0; count++) {
								int texel = pixels[(v >> 12) * width + (u >> 12)];
								int srcAlpha = texel >>> 24;
								int invAlpha = 256 - srcAlpha;
								int dstPixel = screen[dest];
								screen[dest++] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
								v += stepV;
							}
						}
					}
					row++;
					// The next row starts rowStepU further along u and rowStride further on
					// screen.
					texU += rowStepU;
					destIndex += rowStride;
				}
				return;
			}
			// stepV > 0, the last case with stepU == 0: v rises, so pixels with v below 0 are
			// skipped first and the run stops before v reaches height << 12.
			int row = rowCount;
			while (row < 0) {
				int maskRow = row + rowOffset;
				if (maskRow >= 0) {
					if (maskRow >= spanStarts.length) {
						return;
					}
					int dest = destIndex;
					int u = texU;
					int v = texV + biasV;
					int count = spanCount;
					if (u >= 0 && u - (width << 12) < 0) {
						// Round-up steps that lift v to 0 or above: for negative v, (stepV - 1 -
						// v) / stepV is -v / stepV rounded up. Example: v = -5000 and stepV = 4096
						// give 9095 / 4096 = 2, leaving v = 3192.
						if (v < 0) {
							int steps = (stepV - 1 - v) / stepV;
							count += steps;
							v += stepV * steps;
							dest += steps;
						}
						int limitV;
						// Negative count of the pixels while v stays below height << 12. The
						// numerator is negative, Java division truncates toward zero, and the 1 +
						// and - stepV terms turn that into the exact floor. Example: height 10
						// (40960), v = 36864 and stepV = 2048 give -6143 / 2048 = -2, so two
						// pixels, at v = 36864 and 38912.
						if ((limitV = (1 + v - (height << 12) - stepV) / stepV) > count) {
							count = limitV;
						}
						// Span fitting comes after texture clipping, so skip is measured from
						// where the v clip left dest; pixels it passes still step u and v.
						int spanStart = spanStarts[maskRow] - originX;
						int minCount = -spanWidths[maskRow];
						int skip = spanStart - (dest - destIndex);
						if (skip > 0) {
							dest += skip;
							count += skip;
							u += stepU * skip;
							v += stepV * skip;
						} else {
							minCount -= skip;
						}
						if (count < minCount) {
							count = minCount;
						}
						for (; count < 0; count++) {
							int texel = pixels[(v >> 12) * width + (u >> 12)];
							int srcAlpha = texel >>> 24;
							int invAlpha = 256 - srcAlpha;
							int dstPixel = screen[dest];
							screen[dest++] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
									+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
							v += stepV;
						}
					}
				}
				row++;
				texU += rowStepU;
				destIndex += rowStride;
			}
			return;
		}
		// With stepU < 0, u falls along the row, so the branches below start from texU + biasU and
		// clip u against the right edge first.
		if (stepU < 0) {
			if (stepV == 0) {
				int row = rowCount;
				while (row < 0) {
					int maskRow = row + rowOffset;
					if (maskRow >= 0) {
						if (maskRow >= spanStarts.length) {
							return;
						}
						int dest = destIndex;
						int u = texU + biasU;
						int v = texV;
						int count = spanCount;
						// v is fixed along the row here, so one test on v keeps or drops the row
						// and only u is clipped.
						if (v >= 0 && v - (height << 12) < 0) {
							int overflowU;
							// Round-up count of the steps that bring u below width << 12. Example:
							// width 8 (32768), u = 33000 and stepU = -1000 give overflow 232 and
							// (-1000 - 232) / -1000 = 1 step, to 32000.
							if ((overflowU = u - (width << 12)) >= 0) {
								int steps = (stepU - overflowU) / stepU;
								count += steps;
								u += stepU * steps;
								dest += steps;
							}
							int limitU;
							// The run ends before u turns negative. Continuing the example, (32000
							// + 1000) / -1000 = -33 allows 33 pixels, u from 32000 down to 0.
							if ((limitU = (u - stepU) / stepU) > count) {
								count = limitU;
							}
							int spanStart = spanStarts[maskRow] - originX;
							int minCount = -spanWidths[maskRow];
							int skip = spanStart - (dest - destIndex);
							if (skip > 0) {
								dest += skip;
								count += skip;
								u += stepU * skip;
								v += stepV * skip;
							} else {
								minCount -= skip;
							}
							if (count < minCount) {
								count = minCount;
							}
							for (; count < 0; count++) {
								int texel = pixels[(v >> 12) * width + (u >> 12)];
								int srcAlpha = texel >>> 24;
								int invAlpha = 256 - srcAlpha;
								int dstPixel = screen[dest];
								screen[dest++] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
								// u moves per pixel; v stays fixed for the row.
								u += stepU;
							}
						}
					}
					row++;
					texV += rowStepV;
					destIndex += rowStride;
				}
				return;
			}
			// Both coordinates fall, so no single test can drop the row; u is clipped against the
			// right edge, then v against the bottom edge.
			if (stepV < 0) {
				int row = rowCount;
				while (row < 0) {
					int maskRow = row + rowOffset;
					if (maskRow >= 0) {
						if (maskRow >= spanStarts.length) {
							return;
						}
						int dest = destIndex;
						int u = texU + biasU;
						int v = texV + biasV;
						int count = spanCount;
						int overflowU;
						// Bringing u under the right edge moves v by the same number of steps, so
						// both stay on the row's line.
						if ((overflowU = u - (width << 12)) >= 0) {
							int steps = (stepU - overflowU) / stepU;
							count += steps;
							u += stepU * steps;
							v += stepV * steps;
							dest += steps;
						}
						int limitU;
						if ((limitU = (u - stepU) / stepU) > count) {
							count = limitU;
						}
						// The v clip runs after count was capped by the u limit. Adding the v
						// steps to count moves the start forward while that cap still holds, so
						// the run ends where u or v first leaves the sprite.
						int overflowV;
						if ((overflowV = v - (height << 12)) >= 0) {
							int steps = (stepV - overflowV) / stepV;
							count += steps;
							u += stepU * steps;
							v += stepV * steps;
							dest += steps;
						}
						int limitV;
						if ((limitV = (v - stepV) / stepV) > count) {
							count = limitV;
						}
						int spanStart = spanStarts[maskRow] - originX;
						int minCount = -spanWidths[maskRow];
						int skip = spanStart - (dest - destIndex);
						if (skip > 0) {
							dest += skip;
							count += skip;
							u += stepU * skip;
							v += stepV * skip;
						} else {
							minCount -= skip;
						}
						if (count < minCount) {
							count = minCount;
						}
						for (; count < 0; count++) {
							int texel = pixels[(v >> 12) * width + (u >> 12)];
							int srcAlpha = texel >>> 24;
							int invAlpha = 256 - srcAlpha;
							int dstPixel = screen[dest];
							screen[dest++] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
									+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
							u += stepU;
							v += stepV;
						}
					}
					row++;
					texU += rowStepU;
					texV += rowStepV;
					destIndex += rowStride;
				}
				return;
			}
			// u falls and v rises: u is clipped against the right edge and v against the top edge.
			int row = rowCount;
			while (row < 0) {
				int maskRow = row + rowOffset;
				if (maskRow >= 0) {
					if (maskRow >= spanStarts.length) {
						return;
					}
					int dest = destIndex;
					int u = texU + biasU;
					int v = texV + biasV;
					int count = spanCount;
					int overflowU;
					if ((overflowU = u - (width << 12)) >= 0) {
						int steps = (stepU - overflowU) / stepU;
						count += steps;
						u += stepU * steps;
						v += stepV * steps;
						dest += steps;
					}
					int limitU;
					if ((limitU = (u - stepU) / stepU) > count) {
						count = limitU;
					}
					// Lifts v to 0 or above with the same round-up as for rising coordinates,
					// moving u by the same count. Example: v = -100 and stepV = 300 give (299 +
					// 100) / 300 = 1, leaving v = 200.
					if (v < 0) {
						int steps = (stepV - 1 - v) / stepV;
						count += steps;
						u += stepU * steps;
						v += stepV * steps;
						dest += steps;
					}
					int limitV;
					if ((limitV = (1 + v - (height << 12) - stepV) / stepV) > count) {
						count = limitV;
					}
					int spanStart = spanStarts[maskRow] - originX;
					int minCount = -spanWidths[maskRow];
					int skip = spanStart - (dest - destIndex);
					if (skip > 0) {
						dest += skip;
						count += skip;
						u += stepU * skip;
						v += stepV * skip;
					} else {
						minCount -= skip;
					}
					if (count < minCount) {
						count = minCount;
					}
					for (; count < 0; count++) {
						int texel = pixels[(v >> 12) * width + (u >> 12)];
						int srcAlpha = texel >>> 24;
						int invAlpha = 256 - srcAlpha;
						int dstPixel = screen[dest];
						screen[dest++] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
								+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
						u += stepU;
						v += stepV;
					}
				}
				row++;
				texU += rowStepU;
				texV += rowStepV;
				destIndex += rowStride;
			}
			return;
		}
		// The remaining branches have stepU > 0: u rises, so pixels with u below 0 are skipped
		// first and the run stops before u reaches width << 12.
		if (stepV == 0) {
			int row = rowCount;
			while (row < 0) {
				int maskRow = row + rowOffset;
				if (maskRow >= 0) {
					if (maskRow >= spanStarts.length) {
						return;
					}
					int dest = destIndex;
					int u = texU + biasU;
					int v = texV;
					int count = spanCount;
					// v is fixed along the row here, so one test on v decides the row.
					if (v >= 0 && v - (height << 12) < 0) {
						// Example of the round-up: u = -4096 (exactly -1.0) with stepU = 4096
						// gives 8191 / 4096 = 1, landing exactly on 0; u = -4097 would need 8192 /
						// 4096 = 2.
						if (u < 0) {
							int steps = (stepU - 1 - u) / stepU;
							count += steps;
							u += stepU * steps;
							dest += steps;
						}
						int limitU;
						// -limitU is the number of pixels from the current u that stay below width
						// << 12.
						if ((limitU = (1 + u - (width << 12) - stepU) / stepU) > count) {
							count = limitU;
						}
						int spanStart = spanStarts[maskRow] - originX;
						int minCount = -spanWidths[maskRow];
						int skip = spanStart - (dest - destIndex);
						if (skip > 0) {
							dest += skip;
							count += skip;
							u += stepU * skip;
							v += stepV * skip;
						} else {
							minCount -= skip;
						}
						if (count < minCount) {
							count = minCount;
						}
						for (; count < 0; count++) {
							int texel = pixels[(v >> 12) * width + (u >> 12)];
							int srcAlpha = texel >>> 24;
							int invAlpha = 256 - srcAlpha;
							int dstPixel = screen[dest];
							screen[dest++] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
									+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
							u += stepU;
						}
					}
				}
				row++;
				texU += rowStepU;
				texV += rowStepV;
				destIndex += rowStride;
			}
			return;
		}
		// u rises and v falls: the left edge clips u, then the bottom edge clips v.
		if (stepV < 0) {
			int row = rowCount;
			while (row < 0) {
				int maskRow = row + rowOffset;
				if (maskRow >= 0) {
					if (maskRow >= spanStarts.length) {
						return;
					}
					int dest = destIndex;
					int u = texU + biasU;
					int v = texV + biasV;
					int count = spanCount;
					if (u < 0) {
						int steps = (stepU - 1 - u) / stepU;
						count += steps;
						u += stepU * steps;
						v += stepV * steps;
						dest += steps;
					}
					int limitU;
					if ((limitU = (1 + u - (width << 12) - stepU) / stepU) > count) {
						count = limitU;
					}
					int overflowV;
					// A v still at or past the bottom edge after the u clip is brought back
					// inside, the same way as a falling v elsewhere, and u moves along by the same
					// steps.
					if ((overflowV = v - (height << 12)) >= 0) {
						int steps = (stepV - overflowV) / stepV;
						count += steps;
						u += stepU * steps;
						v += stepV * steps;
						dest += steps;
					}
					int limitV;
					if ((limitV = (v - stepV) / stepV) > count) {
						count = limitV;
					}
					int spanStart = spanStarts[maskRow] - originX;
					int minCount = -spanWidths[maskRow];
					int skip = spanStart - (dest - destIndex);
					if (skip > 0) {
						dest += skip;
						count += skip;
						u += stepU * skip;
						v += stepV * skip;
					} else {
						minCount -= skip;
					}
					if (count < minCount) {
						count = minCount;
					}
					for (; count < 0; count++) {
						int texel = pixels[(v >> 12) * width + (u >> 12)];
						int srcAlpha = texel >>> 24;
						int invAlpha = 256 - srcAlpha;
						int dstPixel = screen[dest];
						screen[dest++] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
								+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
						u += stepU;
						v += stepV;
					}
				}
				row++;
				texU += rowStepU;
				texV += rowStepV;
				destIndex += rowStride;
			}
			return;
		}
		// Both coordinates rise: the left edge is clipped for u, then the top edge for v, and each
		// clip moves the other coordinate too.
		int row = rowCount;
		while (row < 0) {
			int maskRow = row + rowOffset;
			if (maskRow >= 0) {
				if (maskRow >= spanStarts.length) {
					return;
				}
				int dest = destIndex;
				int u = texU + biasU;
				int v = texV + biasV;
				int count = spanCount;
				if (u < 0) {
					int steps = (stepU - 1 - u) / stepU;
					count += steps;
					u += stepU * steps;
					v += stepV * steps;
					dest += steps;
				}
				int limitU;
				if ((limitU = (1 + u - (width << 12) - stepU) / stepU) > count) {
					count = limitU;
				}
				if (v < 0) {
					int steps = (stepV - 1 - v) / stepV;
					count += steps;
					u += stepU * steps;
					v += stepV * steps;
					dest += steps;
				}
				int limitV;
				if ((limitV = (1 + v - (height << 12) - stepV) / stepV) > count) {
					count = limitV;
				}
				int spanStart = spanStarts[maskRow] - originX;
				int minCount = -spanWidths[maskRow];
				int skip = spanStart - (dest - destIndex);
				if (skip > 0) {
					dest += skip;
					count += skip;
					u += stepU * skip;
					v += stepV * skip;
				} else {
					minCount -= skip;
				}
				if (count < minCount) {
					count = minCount;
				}
				// As in every branch of this method, pixels are only alpha-blended by the texel's
				// own alpha; there is no mode choice.
				for (; count < 0; count++) {
					int texel = pixels[(v >> 12) * width + (u >> 12)];
					int srcAlpha = texel >>> 24;
					int invAlpha = 256 - srcAlpha;
					int dstPixel = screen[dest];
					screen[dest++] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
							+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
					u += stepU;
					v += stepV;
				}
			}
			row++;
			texU += rowStepU;
			texV += rowStepV;
			destIndex += rowStride;
		}
	}

	/**
	 * Draws the walker's rows without a mask. blendMode picks the colour work: 1 copy, 0 tint by
	 * tintRed, tintGreen and tintBlue, 3 clamped add of blendColor, 2 shade by blendAlpha plus
	 * blendPremultiplied. alpha picks how the result meets the screen: 0 overwrite, 1 alpha blend,
	 * 2 clamped add. Both are checked per pixel, so a bad value throws IllegalArgumentException
	 * only once a pixel is drawn, and alpha 2 with an unknown blendMode writes nothing.
	 */
	final void drawAffine(final int blendMode, final int alpha) {
		// Texture coordinates are 20.12 fixed point; each span first skips the
		// pixels whose coordinates fall outside the sprite.
		int[] screen = renderer.pixels;
		// The same split on the signs of stepU and stepV, with the same texture clipping, as
		// drawAffineClipped; each branch then repeats the full switch on alpha and blendMode for
		// every pixel.
		if (stepU == 0) {
			if (stepV == 0) {
				int row = rowCount;
				while (row < 0) {
					int dest = destIndex;
					int u = texU;
					int v = texV;
					int count = spanCount;
					// Both coordinates are fixed along the row, so the row repeats one texel or is
					// skipped.
					if (u >= 0 && v >= 0 && u - (width << 12) < 0 && v - (height << 12) < 0) {
						for (; count < 0; count++) {
							// Shifting out the 12 fraction bits samples the texel whose integer
							// coordinates contain (u, v), with no filtering.
							int texIndex = (v >> 12) * width + (u >> 12);
							int pos = dest++;
							// alpha 0 replaces the screen pixel and ignores its old value.
							if (alpha == 0) {
								if (blendMode == 1) {
									// Only the plain copy keeps the texel's alpha byte; the tint
									// below writes alpha 0.
									screen[pos] = pixels[texIndex];
								} else if (blendMode == 0) {
									// Tint: each channel is multiplied by its factor and the
									// product's high byte kept, giving channel * factor / 256
									// rounded down. Red's product sits in bits 24 to 31, green's
									// in 16 to 23 and blue's in 8 to 15, and >>> 8 moves them down
									// with the alpha byte cleared. Example: channel 200 and factor
									// 128 give 25600 = 0x6400, so 100.
									int texel = pixels[texIndex++];
									screen[pos] = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
											| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
								} else if (blendMode == 3) {
									// Per-channel add clamped at 255 without unpacking. lowSum
									// adds red and blue with a spare bit above each, so bits 8 and
									// 24 are their carries; sum - lowSum holds green's carry in
									// bit 16. Subtracting carry takes each overflow back out of
									// the channel above, and carry - (carry >>> 8) turns each
									// carry bit into 0xff in its own channel for the OR. Example:
									// blue 0xf0 + 0x20 = 0x110 leaves 0x10, then 0x100 - 0x1 =
									// 0xff sets it to 255. Alpha bytes add modulo 256.
									int texel = pixels[texIndex++];
									int add = blendColor;
									int sum = texel + add;
									int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									screen[pos] = sum - carry | carry - (carry >>> 8);
								} else {
									// A blendMode outside 0 to 3 throws here, on the first pixel
									// drawn; a row dropped by clipping never reaches the test.
									if (blendMode != 2) {
										throw new IllegalArgumentException();
									}
									int texel = pixels[texIndex];
									// Red, green and blue are scaled by blendAlpha / 256 and
									// blendPremultiplied is added, while the texel's alpha byte is
									// dropped. Channels stay apart only when each channel of
									// blendPremultiplied is at most 255 minus the scaled texel
									// channel. That holds for a colour pre-scaled by 256 -
									// blendAlpha, the way drawSpriteSimple() prepares its colour for blendMode
									// 2.
									screen[pos] = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000)
											>>> 8) + blendPremultiplied;
								}
							} else if (alpha == 1) {
								// alpha 1 blends onto the screen. The weight is the texel's alpha
								// in modes 1 and 2, and that alpha times blendAlpha / 256 in modes
								// 0 and 3.
								if (blendMode == 1) {
									int texel = pixels[texIndex];
									int srcAlpha = texel >>> 24;
									int invAlpha = 256 - srcAlpha;
									int dstPixel = screen[pos];
									screen[pos] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
								} else if (blendMode == 0) {
									int texel = pixels[texIndex];
									// Example: texel alpha 200 and blendAlpha 128 give a weight of
									// 100.
									int srcAlpha = (texel >>> 24) * blendAlpha >> 8;
									int invAlpha = 256 - srcAlpha;
									// With blendColor's RGB at 0xffffff, the texel is blended
									// untinted.
									if ((blendColor & 0xffffff) == 16777215) {
										int dstPixel = screen[pos];
										screen[pos] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
												+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
									} else if (srcAlpha != 255) {
										int tinted = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
												| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
										int dstPixel = screen[pos];
										screen[pos] = ((tinted & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
												+ ((tinted & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
									} else {
										screen[pos] = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
												| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
									}
								} else if (blendMode == 3) {
									// The clamped sum of texel and blendColor is blended with a
									// weight taken from the texel's own alpha, not from the alpha
									// byte of the sum.
									int texel = pixels[texIndex];
									int add = blendColor;
									int sum = texel + add;
									int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									int result = sum - carry | carry - (carry >>> 8);
									int srcAlpha = (texel >>> 24) * blendAlpha >> 8;
									int invAlpha = 256 - srcAlpha;
									if (srcAlpha != 255) {
										int src = result;
										int dstPixel = screen[pos];
										result = ((src & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
												+ ((src & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
									}
									screen[pos] = result;
								} else {
									if (blendMode != 2) {
										throw new IllegalArgumentException();
									}
									// The shaded colour is blended by the texel's alpha without
									// blendAlpha scaling; blendAlpha has already set the shade
									// mix.
									int texel = pixels[texIndex];
									int srcAlpha = texel >>> 24;
									int invAlpha = 256 - srcAlpha;
									int shaded = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000)
											>>> 8) + blendPremultiplied;
									int dstPixel = screen[pos];
									screen[pos] = ((shaded & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((shaded & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
								}
							} else {
								// alpha 2 adds onto the screen with the per-channel clamp; any
								// alpha outside 0 to 2 throws here.
								if (alpha != 2) {
									throw new IllegalArgumentException();
								}
								// Additive: screen channels already at 255 stay there, so repeated
								// additive draws saturate instead of wrapping.
								if (blendMode == 1) {
									int texel = pixels[texIndex];
									int dstPixel = screen[pos];
									int sum = texel + dstPixel;
									int lowSum = (texel & 0xff00ff) + (dstPixel & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									screen[pos] = sum - carry | carry - (carry >>> 8);
								} else if (blendMode == 0) {
									// The tint's alpha byte is 0, so the clamped add keeps the
									// screen's alpha byte.
									int texel = pixels[texIndex];
									int tinted = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
											| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
									int dstPixel = screen[pos];
									int sum = tinted + dstPixel;
									int lowSum = (tinted & 0xff00ff) + (dstPixel & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									screen[pos] = sum - carry | carry - (carry >>> 8);
								} else if (blendMode == 3) {
									int texel = pixels[texIndex];
									int add = blendColor;
									int sum = texel + add;
									int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									int result = sum - carry | carry - (carry >>> 8);
									int dstPixel = screen[pos];
									// A second clamped add puts the result on the screen. Each of
									// the two adds clamps on its own, so a channel saturated by
									// blendColor stays at 255.
									int total = result + dstPixel;
									int lowTotal = (result & 0xff00ff) + (dstPixel & 0xff00ff);
									int totalCarry = (lowTotal & 0x1000100) + (total - lowTotal & 0x10000);
									screen[pos] = total - totalCarry | totalCarry - (totalCarry >>> 8);
								} else if (blendMode == 2) {
									// The shaded value is then added onto the screen with the
									// clamp.
									int texel = pixels[texIndex];
									int shaded = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000)
											>>> 8) + blendPremultiplied;
									int dstPixel = screen[pos];
									int sum = shaded + dstPixel;
									int lowSum = (shaded & 0xff00ff) + (dstPixel & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									screen[pos] = sum - carry | carry - (carry >>> 8);
								}
							}
						}
					}
					row++;
					destIndex += rowStride;
				}
				return;
			}
			// v falls along the row: pixels at or past the bottom edge are skipped, then the run
			// stops before v drops below 0, as in drawAffineClipped.
			if (stepV < 0) {
				int row = rowCount;
				while (row < 0) {
					int dest = destIndex;
					int u = texU;
					int v = texV + biasV;
					int count = spanCount;
					// u is fixed for the row, so a u outside the sprite drops the row before count
					// is touched.
					if (u >= 0 && u - (width << 12) < 0) {
						int overflowV;
						// Edge case: height 4 (16384), v = 16384 exactly and stepV = -512 give
						// overflow 0 and (-512 - 0) / -512 = 1 step, to 15872, so a coordinate
						// lying right on the edge counts as outside.
						if ((overflowV = v - (height << 12)) >= 0) {
							int steps = (stepV - overflowV) / stepV;
							count += steps;
							v += stepV * steps;
							dest += steps;
						}
						int limitV;
						// Continuing the example, (15872 + 512) / -512 = -32 allows at most 32
						// pixels, v from 15872 down to 0.
						if ((limitV = (v - stepV) / stepV) > count) {
							count = limitV;
						}
						for (; count < 0; count++) {
							int texIndex = (v >> 12) * width + (u >> 12);
							int pos = dest++;
							if (alpha == 0) {
								if (blendMode == 1) {
									screen[pos] = pixels[texIndex];
								} else if (blendMode == 0) {
									int texel = pixels[texIndex++];
									screen[pos] = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
											| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
								} else if (blendMode == 3) {
									int texel = pixels[texIndex++];
									int add = blendColor;
									int sum = texel + add;
									int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									screen[pos] = sum - carry | carry - (carry >>> 8);
								} else {
									if (blendMode != 2) {
										throw new IllegalArgumentException();
									}
									int texel = pixels[texIndex];
									screen[pos] = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000)
											>>> 8) + blendPremultiplied;
								}
							} else if (alpha == 1) {
								if (blendMode == 1) {
									int texel = pixels[texIndex];
									int srcAlpha = texel >>> 24;
									int invAlpha = 256 - srcAlpha;
									int dstPixel = screen[pos];
									screen[pos] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
								} else if (blendMode == 0) {
									int texel = pixels[texIndex];
									int srcAlpha = (texel >>> 24) * blendAlpha >> 8;
									int invAlpha = 256 - srcAlpha;
									if ((blendColor & 0xffffff) == 16777215) {
										int dstPixel = screen[pos];
										screen[pos] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
												+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
									} else if (srcAlpha != 255) {
										int tinted = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
												| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
										int dstPixel = screen[pos];
										screen[pos] = ((tinted & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
												+ ((tinted & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
									} else {
										screen[pos] = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
												| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
									}
								} else if (blendMode == 3) {
									int texel = pixels[texIndex];
									int add = blendColor;
									int sum = texel + add;
									int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									int result = sum - carry | carry - (carry >>> 8);
									int srcAlpha = (texel >>> 24) * blendAlpha >> 8;
									int invAlpha = 256 - srcAlpha;
									if (srcAlpha != 255) {
										int src = result;
										int dstPixel = screen[pos];
										result = ((src & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
												+ ((src & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
									}
									screen[pos] = result;
								} else {
									if (blendMode != 2) {
										throw new IllegalArgumentException();
									}
									int texel = pixels[texIndex];
									int srcAlpha = texel >>> 24;
									int invAlpha = 256 - srcAlpha;
									int shaded = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000)
											>>> 8) + blendPremultiplied;
									int dstPixel = screen[pos];
									screen[pos] = ((shaded & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((shaded & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
								}
							} else {
								if (alpha != 2) {
									throw new IllegalArgumentException();
								}
								if (blendMode == 1) {
									int texel = pixels[texIndex];
									int dstPixel = screen[pos];
									int sum = texel + dstPixel;
									int lowSum = (texel & 0xff00ff) + (dstPixel & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									screen[pos] = sum - carry | carry - (carry >>> 8);
								} else if (blendMode == 0) {
									int texel = pixels[texIndex];
									int tinted = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
											| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
									int dstPixel = screen[pos];
									int sum = tinted + dstPixel;
									int lowSum = (tinted & 0xff00ff) + (dstPixel & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									screen[pos] = sum - carry | carry - (carry >>> 8);
								} else if (blendMode == 3) {
									int texel = pixels[texIndex];
									int add = blendColor;
									int sum = texel + add;
									int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									int result = sum - carry | carry - (carry >>> 8);
									int dstPixel = screen[pos];
									int total = result + dstPixel;
									int lowTotal = (result & 0xff00ff) + (dstPixel & 0xff00ff);
									int totalCarry = (lowTotal & 0x1000100) + (total - lowTotal & 0x10000);
									screen[pos] = total - totalCarry | totalCarry - (totalCarry >>> 8);
								} else if (blendMode == 2) {
									int texel = pixels[texIndex];
									int shaded = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000)
											>>> 8) + blendPremultiplied;
									int dstPixel = screen[pos];
									int sum = shaded + dstPixel;
									int lowSum = (shaded & 0xff00ff) + (dstPixel & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									screen[pos] = sum - carry | carry - (carry >>> 8);
								}
							}
							// v advances per pixel; u keeps the row's value, since stepU is 0.
							v += stepV;
						}
					}
					row++;
					// Between rows, texU moves by rowStepU and destIndex by rowStride.
					texU += rowStepU;
					destIndex += rowStride;
				}
				return;
			}
			// v rises along the row: pixels above the top edge go first, then the run stops before
			// the bottom edge.
			int row = rowCount;
			while (row < 0) {
				int dest = destIndex;
				int u = texU;
				int v = texV + biasV;
				int count = spanCount;
				if (u >= 0 && u - (width << 12) < 0) {
					// Example: with stepV = 4096, v = -1 and v = -4096 both need 1 step, since
					// (4095 + 1) / 4096 and (4095 + 4096) / 4096 both truncate to 1; v = -4097
					// needs 2.
					if (v < 0) {
						int steps = (stepV - 1 - v) / stepV;
						count += steps;
						v += stepV * steps;
						dest += steps;
					}
					int limitV;
					// -limitV is how many pixels from here keep v below height << 12, and the
					// larger negative value wins against count.
					if ((limitV = (1 + v - (height << 12) - stepV) / stepV) > count) {
						count = limitV;
					}
					for (; count < 0; count++) {
						int texIndex = (v >> 12) * width + (u >> 12);
						int pos = dest++;
						if (alpha == 0) {
							if (blendMode == 1) {
								screen[pos] = pixels[texIndex];
							} else if (blendMode == 0) {
								int texel = pixels[texIndex++];
								screen[pos] = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
										| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
							} else if (blendMode == 3) {
								int texel = pixels[texIndex++];
								int add = blendColor;
								int sum = texel + add;
								int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								screen[pos] = sum - carry | carry - (carry >>> 8);
							} else {
								if (blendMode != 2) {
									throw new IllegalArgumentException();
								}
								int texel = pixels[texIndex];
								screen[pos] = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000) >>> 8)
										+ blendPremultiplied;
							}
						} else if (alpha == 1) {
							if (blendMode == 1) {
								int texel = pixels[texIndex];
								int srcAlpha = texel >>> 24;
								int invAlpha = 256 - srcAlpha;
								int dstPixel = screen[pos];
								screen[pos] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
							} else if (blendMode == 0) {
								int texel = pixels[texIndex];
								int srcAlpha = (texel >>> 24) * blendAlpha >> 8;
								int invAlpha = 256 - srcAlpha;
								if ((blendColor & 0xffffff) == 16777215) {
									int dstPixel = screen[pos];
									screen[pos] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
								} else if (srcAlpha != 255) {
									int tinted = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
											| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
									int dstPixel = screen[pos];
									screen[pos] = ((tinted & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((tinted & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
								} else {
									screen[pos] = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
											| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
								}
							} else if (blendMode == 3) {
								int texel = pixels[texIndex];
								int add = blendColor;
								int sum = texel + add;
								int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								int result = sum - carry | carry - (carry >>> 8);
								int srcAlpha = (texel >>> 24) * blendAlpha >> 8;
								int invAlpha = 256 - srcAlpha;
								if (srcAlpha != 255) {
									int src = result;
									int dstPixel = screen[pos];
									result = ((src & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((src & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
								}
								screen[pos] = result;
							} else {
								if (blendMode != 2) {
									throw new IllegalArgumentException();
								}
								int texel = pixels[texIndex];
								int srcAlpha = texel >>> 24;
								int invAlpha = 256 - srcAlpha;
								int shaded = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000) >>> 8)
										+ blendPremultiplied;
								int dstPixel = screen[pos];
								screen[pos] = ((shaded & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((shaded & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
							}
						} else {
							if (alpha != 2) {
								throw new IllegalArgumentException();
							}
							if (blendMode == 1) {
								int texel = pixels[texIndex];
								int dstPixel = screen[pos];
								int sum = texel + dstPixel;
								int lowSum = (texel & 0xff00ff) + (dstPixel & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								screen[pos] = sum - carry | carry - (carry >>> 8);
							} else if (blendMode == 0) {
								int texel = pixels[texIndex];
								int tinted = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
										| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
								int dstPixel = screen[pos];
								int sum = tinted + dstPixel;
								int lowSum = (tinted & 0xff00ff) + (dstPixel & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								screen[pos] = sum - carry | carry - (carry >>> 8);
							} else if (blendMode == 3) {
								int texel = pixels[texIndex];
								int add = blendColor;
								int sum = texel + add;
								int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								int result = sum - carry | carry - (carry >>> 8);
								int dstPixel = screen[pos];
								int total = result + dstPixel;
								int lowTotal = (result & 0xff00ff) + (dstPixel & 0xff00ff);
								int totalCarry = (lowTotal & 0x1000100) + (total - lowTotal & 0x10000);
								screen[pos] = total - totalCarry | totalCarry - (totalCarry >>> 8);
							} else if (blendMode == 2) {
								int texel = pixels[texIndex];
								int shaded = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000) >>> 8)
										+ blendPremultiplied;
								int dstPixel = screen[pos];
								int sum = shaded + dstPixel;
								int lowSum = (shaded & 0xff00ff) + (dstPixel & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								screen[pos] = sum - carry | carry - (carry >>> 8);
							}
						}
						// v advances per pixel; u is constant for the row.
						v += stepV;
					}
				}
				row++;
				texU += rowStepU;
				destIndex += rowStride;
			}
			return;
		}
		// With stepU < 0, each branch below starts from texU + biasU and clips u against the right
		// edge first.
		if (stepU < 0) {
			// v is fixed along the row, so one test on v keeps or drops it.
			if (stepV == 0) {
				int row = rowCount;
				while (row < 0) {
					int dest = destIndex;
					int u = texU + biasU;
					int v = texV;
					int count = spanCount;
					if (v >= 0 && v - (height << 12) < 0) {
						int overflowU;
						// Round-up count of the steps that bring u below width << 12, moving dest
						// and count with it.
						if ((overflowU = u - (width << 12)) >= 0) {
							int steps = (stepU - overflowU) / stepU;
							count += steps;
							u += stepU * steps;
							dest += steps;
						}
						int limitU;
						// The run stops before u goes negative.
						if ((limitU = (u - stepU) / stepU) > count) {
							count = limitU;
						}
						for (; count < 0; count++) {
							int texIndex = (v >> 12) * width + (u >> 12);
							int pos = dest++;
							if (alpha == 0) {
								if (blendMode == 1) {
									screen[pos] = pixels[texIndex];
								} else if (blendMode == 0) {
									int texel = pixels[texIndex++];
									screen[pos] = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
											| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
								} else if (blendMode == 3) {
									int texel = pixels[texIndex++];
									int add = blendColor;
									int sum = texel + add;
									int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									screen[pos] = sum - carry | carry - (carry >>> 8);
								} else {
									if (blendMode != 2) {
										throw new IllegalArgumentException();
									}
									int texel = pixels[texIndex];
									screen[pos] = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000)
											>>> 8) + blendPremultiplied;
								}
							} else if (alpha == 1) {
								if (blendMode == 1) {
									int texel = pixels[texIndex];
									int srcAlpha = texel >>> 24;
									int invAlpha = 256 - srcAlpha;
									int dstPixel = screen[pos];
									screen[pos] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
								} else if (blendMode == 0) {
									int texel = pixels[texIndex];
									int srcAlpha = (texel >>> 24) * blendAlpha >> 8;
									int invAlpha = 256 - srcAlpha;
									if ((blendColor & 0xffffff) == 16777215) {
										int dstPixel = screen[pos];
										screen[pos] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
												+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
									} else if (srcAlpha != 255) {
										int tinted = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
												| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
										int dstPixel = screen[pos];
										screen[pos] = ((tinted & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
												+ ((tinted & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
									} else {
										screen[pos] = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
												| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
									}
								} else if (blendMode == 3) {
									int texel = pixels[texIndex];
									int add = blendColor;
									int sum = texel + add;
									int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									int result = sum - carry | carry - (carry >>> 8);
									int srcAlpha = (texel >>> 24) * blendAlpha >> 8;
									int invAlpha = 256 - srcAlpha;
									if (srcAlpha != 255) {
										int src = result;
										int dstPixel = screen[pos];
										result = ((src & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
												+ ((src & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
									}
									screen[pos] = result;
								} else {
									if (blendMode != 2) {
										throw new IllegalArgumentException();
									}
									int texel = pixels[texIndex];
									int srcAlpha = texel >>> 24;
									int invAlpha = 256 - srcAlpha;
									int shaded = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000)
											>>> 8) + blendPremultiplied;
									int dstPixel = screen[pos];
									screen[pos] = ((shaded & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((shaded & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
								}
							} else {
								if (alpha != 2) {
									throw new IllegalArgumentException();
								}
								if (blendMode == 1) {
									int texel = pixels[texIndex];
									int dstPixel = screen[pos];
									int sum = texel + dstPixel;
									int lowSum = (texel & 0xff00ff) + (dstPixel & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									screen[pos] = sum - carry | carry - (carry >>> 8);
								} else if (blendMode == 0) {
									int texel = pixels[texIndex];
									int tinted = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
											| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
									int dstPixel = screen[pos];
									int sum = tinted + dstPixel;
									int lowSum = (tinted & 0xff00ff) + (dstPixel & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									screen[pos] = sum - carry | carry - (carry >>> 8);
								} else if (blendMode == 3) {
									int texel = pixels[texIndex];
									int add = blendColor;
									int sum = texel + add;
									int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									int result = sum - carry | carry - (carry >>> 8);
									int dstPixel = screen[pos];
									int total = result + dstPixel;
									int lowTotal = (result & 0xff00ff) + (dstPixel & 0xff00ff);
									int totalCarry = (lowTotal & 0x1000100) + (total - lowTotal & 0x10000);
									screen[pos] = total - totalCarry | totalCarry - (totalCarry >>> 8);
								} else if (blendMode == 2) {
									int texel = pixels[texIndex];
									int shaded = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000)
											>>> 8) + blendPremultiplied;
									int dstPixel = screen[pos];
									int sum = shaded + dstPixel;
									int lowSum = (shaded & 0xff00ff) + (dstPixel & 0xff00ff);
									int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
									screen[pos] = sum - carry | carry - (carry >>> 8);
								}
							}
							// u moves per pixel; v stays fixed, since stepV is 0.
							u += stepU;
						}
					}
					row++;
					// Between rows, texV moves by rowStepV here and destIndex by rowStride.
					texV += rowStepV;
					destIndex += rowStride;
				}
				return;
			}
			// Both coordinates fall: u is clipped against the right edge, then v against the
			// bottom edge, and each clip moves the other coordinate by the same steps.
			if (stepV < 0) {
				int row = rowCount;
				while (row < 0) {
					int dest = destIndex;
					int u = texU + biasU;
					int v = texV + biasV;
					int count = spanCount;
					int overflowU;
					if ((overflowU = u - (width << 12)) >= 0) {
						int steps = (stepU - overflowU) / stepU;
						count += steps;
						u += stepU * steps;
						v += stepV * steps;
						dest += steps;
					}
					int limitU;
					if ((limitU = (u - stepU) / stepU) > count) {
						count = limitU;
					}
					int overflowV;
					// The v clip can only shorten the run: count already respects the u limit, and
					// the steps added here move the start forward without lengthening it.
					if ((overflowV = v - (height << 12)) >= 0) {
						int steps = (stepV - overflowV) / stepV;
						count += steps;
						u += stepU * steps;
						v += stepV * steps;
						dest += steps;
					}
					int limitV;
					if ((limitV = (v - stepV) / stepV) > count) {
						count = limitV;
					}
					for (; count < 0; count++) {
						int texIndex = (v >> 12) * width + (u >> 12);
						int pos = dest++;
						if (alpha == 0) {
							if (blendMode == 1) {
								screen[pos] = pixels[texIndex];
							} else if (blendMode == 0) {
								int texel = pixels[texIndex++];
								screen[pos] = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
										| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
							} else if (blendMode == 3) {
								int texel = pixels[texIndex++];
								int add = blendColor;
								int sum = texel + add;
								int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								screen[pos] = sum - carry | carry - (carry >>> 8);
							} else {
								if (blendMode != 2) {
									throw new IllegalArgumentException();
								}
								int texel = pixels[texIndex];
								screen[pos] = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000)
										>>> 8) + blendPremultiplied;
							}
						} else if (alpha == 1) {
							if (blendMode == 1) {
								int texel = pixels[texIndex];
								int srcAlpha = texel >>> 24;
								int invAlpha = 256 - srcAlpha;
								int dstPixel = screen[pos];
								screen[pos] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
							} else if (blendMode == 0) {
								int texel = pixels[texIndex];
								int srcAlpha = (texel >>> 24) * blendAlpha >> 8;
								int invAlpha = 256 - srcAlpha;
								if ((blendColor & 0xffffff) == 16777215) {
									int dstPixel = screen[pos];
									screen[pos] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
								} else if (srcAlpha != 255) {
									int tinted = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
											| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
									int dstPixel = screen[pos];
									screen[pos] = ((tinted & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((tinted & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
								} else {
									screen[pos] = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
											| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
								}
							} else if (blendMode == 3) {
								int texel = pixels[texIndex];
								int add = blendColor;
								int sum = texel + add;
								int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								int result = sum - carry | carry - (carry >>> 8);
								int srcAlpha = (texel >>> 24) * blendAlpha >> 8;
								int invAlpha = 256 - srcAlpha;
								if (srcAlpha != 255) {
									int src = result;
									int dstPixel = screen[pos];
									result = ((src & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((src & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
								}
								screen[pos] = result;
							} else {
								if (blendMode != 2) {
									throw new IllegalArgumentException();
								}
								int texel = pixels[texIndex];
								int srcAlpha = texel >>> 24;
								int invAlpha = 256 - srcAlpha;
								int shaded = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000)
										>>> 8) + blendPremultiplied;
								int dstPixel = screen[pos];
								screen[pos] = ((shaded & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((shaded & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
							}
						} else {
							if (alpha != 2) {
								throw new IllegalArgumentException();
							}
							if (blendMode == 1) {
								int texel = pixels[texIndex];
								int dstPixel = screen[pos];
								int sum = texel + dstPixel;
								int lowSum = (texel & 0xff00ff) + (dstPixel & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								screen[pos] = sum - carry | carry - (carry >>> 8);
							} else if (blendMode == 0) {
								int texel = pixels[texIndex];
								int tinted = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
										| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
								int dstPixel = screen[pos];
								int sum = tinted + dstPixel;
								int lowSum = (tinted & 0xff00ff) + (dstPixel & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								screen[pos] = sum - carry | carry - (carry >>> 8);
							} else if (blendMode == 3) {
								int texel = pixels[texIndex];
								int add = blendColor;
								int sum = texel + add;
								int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								int result = sum - carry | carry - (carry >>> 8);
								int dstPixel = screen[pos];
								int total = result + dstPixel;
								int lowTotal = (result & 0xff00ff) + (dstPixel & 0xff00ff);
								int totalCarry = (lowTotal & 0x1000100) + (total - lowTotal & 0x10000);
								screen[pos] = total - totalCarry | totalCarry - (totalCarry >>> 8);
							} else if (blendMode == 2) {
								int texel = pixels[texIndex];
								int shaded = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000)
										>>> 8) + blendPremultiplied;
								int dstPixel = screen[pos];
								int sum = shaded + dstPixel;
								int lowSum = (shaded & 0xff00ff) + (dstPixel & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								screen[pos] = sum - carry | carry - (carry >>> 8);
							}
						}
						// Both coordinates step per pixel; the clips above keep every sampled u
						// and v inside the sprite.
						u += stepU;
						v += stepV;
					}
					row++;
					texU += rowStepU;
					texV += rowStepV;
					destIndex += rowStride;
				}
				return;
			}
			// u falls and v rises: the right edge clips u and the top edge clips v.
			int row = rowCount;
			while (row < 0) {
				int dest = destIndex;
				int u = texU + biasU;
				int v = texV + biasV;
				int count = spanCount;
				int overflowU;
				if ((overflowU = u - (width << 12)) >= 0) {
					int steps = (stepU - overflowU) / stepU;
					count += steps;
					u += stepU * steps;
					v += stepV * steps;
					dest += steps;
				}
				int limitU;
				if ((limitU = (u - stepU) / stepU) > count) {
					count = limitU;
				}
				// A v below 0 is lifted by a round-up step count, and u moves by the same count.
				if (v < 0) {
					int steps = (stepV - 1 - v) / stepV;
					count += steps;
					u += stepU * steps;
					v += stepV * steps;
					dest += steps;
				}
				int limitV;
				// The run ends before v reaches height << 12, or earlier if the u limit was
				// smaller.
				if ((limitV = (1 + v - (height << 12) - stepV) / stepV) > count) {
					count = limitV;
				}
				for (; count < 0; count++) {
					int texIndex = (v >> 12) * width + (u >> 12);
					int pos = dest++;
					if (alpha == 0) {
						if (blendMode == 1) {
							screen[pos] = pixels[texIndex];
						} else if (blendMode == 0) {
							int texel = pixels[texIndex++];
							screen[pos] = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
									| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
						} else if (blendMode == 3) {
							int texel = pixels[texIndex++];
							int add = blendColor;
							int sum = texel + add;
							int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							screen[pos] = sum - carry | carry - (carry >>> 8);
						} else {
							if (blendMode != 2) {
								throw new IllegalArgumentException();
							}
							int texel = pixels[texIndex];
							screen[pos] = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000) >>> 8)
									+ blendPremultiplied;
						}
					} else if (alpha == 1) {
						if (blendMode == 1) {
							int texel = pixels[texIndex];
							int srcAlpha = texel >>> 24;
							int invAlpha = 256 - srcAlpha;
							int dstPixel = screen[pos];
							screen[pos] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
									+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
						} else if (blendMode == 0) {
							int texel = pixels[texIndex];
							int srcAlpha = (texel >>> 24) * blendAlpha >> 8;
							int invAlpha = 256 - srcAlpha;
							if ((blendColor & 0xffffff) == 16777215) {
								int dstPixel = screen[pos];
								screen[pos] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
							} else if (srcAlpha != 255) {
								int tinted = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
										| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
								int dstPixel = screen[pos];
								screen[pos] = ((tinted & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((tinted & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
							} else {
								screen[pos] = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
										| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
							}
						} else if (blendMode == 3) {
							int texel = pixels[texIndex];
							int add = blendColor;
							int sum = texel + add;
							int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							int result = sum - carry | carry - (carry >>> 8);
							int srcAlpha = (texel >>> 24) * blendAlpha >> 8;
							int invAlpha = 256 - srcAlpha;
							if (srcAlpha != 255) {
								int src = result;
								int dstPixel = screen[pos];
								result = ((src & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((src & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
							}
							screen[pos] = result;
						} else {
							if (blendMode != 2) {
								throw new IllegalArgumentException();
							}
							int texel = pixels[texIndex];
							int srcAlpha = texel >>> 24;
							int invAlpha = 256 - srcAlpha;
							int shaded = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000) >>> 8)
									+ blendPremultiplied;
							int dstPixel = screen[pos];
							screen[pos] = ((shaded & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
									+ ((shaded & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
						}
					} else {
						if (alpha != 2) {
							throw new IllegalArgumentException();
						}
						if (blendMode == 1) {
							int texel = pixels[texIndex];
							int dstPixel = screen[pos];
							int sum = texel + dstPixel;
							int lowSum = (texel & 0xff00ff) + (dstPixel & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							screen[pos] = sum - carry | carry - (carry >>> 8);
						} else if (blendMode == 0) {
							int texel = pixels[texIndex];
							int tinted = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
									| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
							int dstPixel = screen[pos];
							int sum = tinted + dstPixel;
							int lowSum = (tinted & 0xff00ff) + (dstPixel & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							screen[pos] = sum - carry | carry - (carry >>> 8);
						} else if (blendMode == 3) {
							int texel = pixels[texIndex];
							int add = blendColor;
							int sum = texel + add;
							int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							int result = sum - carry | carry - (carry >>> 8);
							int dstPixel = screen[pos];
							int total = result + dstPixel;
							int lowTotal = (result & 0xff00ff) + (dstPixel & 0xff00ff);
							int totalCarry = (lowTotal & 0x1000100) + (total - lowTotal & 0x10000);
							screen[pos] = total - totalCarry | totalCarry - (totalCarry >>> 8);
						} else if (blendMode == 2) {
							int texel = pixels[texIndex];
							int shaded = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000) >>> 8)
									+ blendPremultiplied;
							int dstPixel = screen[pos];
							int sum = shaded + dstPixel;
							int lowSum = (shaded & 0xff00ff) + (dstPixel & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							screen[pos] = sum - carry | carry - (carry >>> 8);
						}
					}
					u += stepU;
					v += stepV;
				}
				row++;
				texU += rowStepU;
				texV += rowStepV;
				destIndex += rowStride;
			}
			return;
		}
		// stepU > 0 with v fixed: after the one test on v, pixels left of the sprite are skipped
		// and the run stops before the right edge.
		if (stepV == 0) {
			int row = rowCount;
			while (row < 0) {
				int dest = destIndex;
				int u = texU + biasU;
				int v = texV;
				int count = spanCount;
				if (v >= 0 && v - (height << 12) < 0) {
					// Example: u = -6000 and stepU = 2048 give (2047 + 6000) / 2048 = 3 steps,
					// leaving u = 144.
					if (u < 0) {
						int steps = (stepU - 1 - u) / stepU;
						count += steps;
						u += stepU * steps;
						dest += steps;
					}
					int limitU;
					// Example: width 2 (8192), u = 144 and stepU = 2048 give (1 + 144 - 8192 -
					// 2048) / 2048 = -10095 / 2048 = -4, so four pixels, u = 144 to 6288.
					if ((limitU = (1 + u - (width << 12) - stepU) / stepU) > count) {
						count = limitU;
					}
					for (; count < 0; count++) {
						int texIndex = (v >> 12) * width + (u >> 12);
						int pos = dest++;
						if (alpha == 0) {
							if (blendMode == 1) {
								screen[pos] = pixels[texIndex];
							} else if (blendMode == 0) {
								int texel = pixels[texIndex++];
								screen[pos] = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
										| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
							} else if (blendMode == 3) {
								int texel = pixels[texIndex++];
								int add = blendColor;
								int sum = texel + add;
								int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								screen[pos] = sum - carry | carry - (carry >>> 8);
							} else {
								if (blendMode != 2) {
									throw new IllegalArgumentException();
								}
								int texel = pixels[texIndex];
								screen[pos] = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000) >>> 8)
										+ blendPremultiplied;
							}
						} else if (alpha == 1) {
							if (blendMode == 1) {
								int texel = pixels[texIndex];
								int srcAlpha = texel >>> 24;
								int invAlpha = 256 - srcAlpha;
								int dstPixel = screen[pos];
								screen[pos] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
							} else if (blendMode == 0) {
								int texel = pixels[texIndex];
								int srcAlpha = (texel >>> 24) * blendAlpha >> 8;
								int invAlpha = 256 - srcAlpha;
								if ((blendColor & 0xffffff) == 16777215) {
									int dstPixel = screen[pos];
									screen[pos] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
								} else if (srcAlpha != 255) {
									int tinted = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
											| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
									int dstPixel = screen[pos];
									screen[pos] = ((tinted & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((tinted & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
								} else {
									screen[pos] = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
											| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
								}
							} else if (blendMode == 3) {
								int texel = pixels[texIndex];
								int add = blendColor;
								int sum = texel + add;
								int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								int result = sum - carry | carry - (carry >>> 8);
								int srcAlpha = (texel >>> 24) * blendAlpha >> 8;
								int invAlpha = 256 - srcAlpha;
								if (srcAlpha != 255) {
									int src = result;
									int dstPixel = screen[pos];
									result = ((src & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
											+ ((src & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
								}
								screen[pos] = result;
							} else {
								if (blendMode != 2) {
									throw new IllegalArgumentException();
								}
								int texel = pixels[texIndex];
								int srcAlpha = texel >>> 24;
								int invAlpha = 256 - srcAlpha;
								int shaded = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000) >>> 8)
										+ blendPremultiplied;
								int dstPixel = screen[pos];
								screen[pos] = ((shaded & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((shaded & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
							}
						} else {
							if (alpha != 2) {
								throw new IllegalArgumentException();
							}
							if (blendMode == 1) {
								int texel = pixels[texIndex];
								int dstPixel = screen[pos];
								int sum = texel + dstPixel;
								int lowSum = (texel & 0xff00ff) + (dstPixel & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								screen[pos] = sum - carry | carry - (carry >>> 8);
							} else if (blendMode == 0) {
								int texel = pixels[texIndex];
								int tinted = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
										| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
								int dstPixel = screen[pos];
								int sum = tinted + dstPixel;
								int lowSum = (tinted & 0xff00ff) + (dstPixel & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								screen[pos] = sum - carry | carry - (carry >>> 8);
							} else if (blendMode == 3) {
								int texel = pixels[texIndex];
								int add = blendColor;
								int sum = texel + add;
								int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								int result = sum - carry | carry - (carry >>> 8);
								int dstPixel = screen[pos];
								int total = result + dstPixel;
								int lowTotal = (result & 0xff00ff) + (dstPixel & 0xff00ff);
								int totalCarry = (lowTotal & 0x1000100) + (total - lowTotal & 0x10000);
								screen[pos] = total - totalCarry | totalCarry - (totalCarry >>> 8);
							} else if (blendMode == 2) {
								int texel = pixels[texIndex];
								int shaded = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000) >>> 8)
										+ blendPremultiplied;
								int dstPixel = screen[pos];
								int sum = shaded + dstPixel;
								int lowSum = (shaded & 0xff00ff) + (dstPixel & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								screen[pos] = sum - carry | carry - (carry >>> 8);
							}
						}
						// u moves per pixel; v is fixed for the row.
						u += stepU;
					}
				}
				row++;
				texU += rowStepU;
				texV += rowStepV;
				destIndex += rowStride;
			}
			return;
		}
		// u rises and v falls: the left edge clips u, then the bottom edge clips v.
		if (stepV < 0) {
			for (int row = rowCount; row < 0; row++) {
				int dest = destIndex;
				int u = texU + biasU;
				int v = texV + biasV;
				int count = spanCount;
				if (u < 0) {
					int steps = (stepU - 1 - u) / stepU;
					count += steps;
					u += stepU * steps;
					v += stepV * steps;
					dest += steps;
				}
				int limitU;
				if ((limitU = (1 + u - (width << 12) - stepU) / stepU) > count) {
					count = limitU;
				}
				int overflowV;
				// A v still at or past the bottom edge after the u clip is brought back inside,
				// and u moves along by the same steps.
				if ((overflowV = v - (height << 12)) >= 0) {
					int steps = (stepV - overflowV) / stepV;
					count += steps;
					u += stepU * steps;
					v += stepV * steps;
					dest += steps;
				}
				int limitV;
				// The run ends before v drops below 0.
				if ((limitV = (v - stepV) / stepV) > count) {
					count = limitV;
				}
				for (; count < 0; count++) {
					int texIndex = (v >> 12) * width + (u >> 12);
					int pos = dest++;
					if (alpha == 0) {
						if (blendMode == 1) {
							screen[pos] = pixels[texIndex];
						} else if (blendMode == 0) {
							int texel = pixels[texIndex++];
							screen[pos] = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
									| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
						} else if (blendMode == 3) {
							int texel = pixels[texIndex++];
							int add = blendColor;
							int sum = texel + add;
							int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							screen[pos] = sum - carry | carry - (carry >>> 8);
						} else {
							if (blendMode != 2) {
								throw new IllegalArgumentException();
							}
							int texel = pixels[texIndex];
							screen[pos] = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000) >>> 8)
									+ blendPremultiplied;
						}
					} else if (alpha == 1) {
						if (blendMode == 1) {
							int texel = pixels[texIndex];
							int srcAlpha = texel >>> 24;
							int invAlpha = 256 - srcAlpha;
							int dstPixel = screen[pos];
							screen[pos] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
									+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
						} else if (blendMode == 0) {
							int texel = pixels[texIndex];
							int srcAlpha = (texel >>> 24) * blendAlpha >> 8;
							int invAlpha = 256 - srcAlpha;
							if ((blendColor & 0xffffff) == 16777215) {
								int dstPixel = screen[pos];
								screen[pos] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
							} else if (srcAlpha != 255) {
								int tinted = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
										| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
								int dstPixel = screen[pos];
								screen[pos] = ((tinted & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((tinted & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
							} else {
								screen[pos] = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
										| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
							}
						} else if (blendMode == 3) {
							int texel = pixels[texIndex];
							int add = blendColor;
							int sum = texel + add;
							int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							int result = sum - carry | carry - (carry >>> 8);
							int srcAlpha = (texel >>> 24) * blendAlpha >> 8;
							int invAlpha = 256 - srcAlpha;
							if (srcAlpha != 255) {
								int src = result;
								int dstPixel = screen[pos];
								result = ((src & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((src & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
							}
							screen[pos] = result;
						} else {
							if (blendMode != 2) {
								throw new IllegalArgumentException();
							}
							int texel = pixels[texIndex];
							int srcAlpha = texel >>> 24;
							int invAlpha = 256 - srcAlpha;
							int shaded = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000) >>> 8)
									+ blendPremultiplied;
							int dstPixel = screen[pos];
							screen[pos] = ((shaded & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
									+ ((shaded & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
						}
					} else {
						if (alpha != 2) {
							throw new IllegalArgumentException();
						}
						if (blendMode == 1) {
							int texel = pixels[texIndex];
							int dstPixel = screen[pos];
							int sum = texel + dstPixel;
							int lowSum = (texel & 0xff00ff) + (dstPixel & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							screen[pos] = sum - carry | carry - (carry >>> 8);
						} else if (blendMode == 0) {
							int texel = pixels[texIndex];
							int tinted = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
									| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
							int dstPixel = screen[pos];
							int sum = tinted + dstPixel;
							int lowSum = (tinted & 0xff00ff) + (dstPixel & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							screen[pos] = sum - carry | carry - (carry >>> 8);
						} else if (blendMode == 3) {
							int texel = pixels[texIndex];
							int add = blendColor;
							int sum = texel + add;
							int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							int result = sum - carry | carry - (carry >>> 8);
							int dstPixel = screen[pos];
							int total = result + dstPixel;
							int lowTotal = (result & 0xff00ff) + (dstPixel & 0xff00ff);
							int totalCarry = (lowTotal & 0x1000100) + (total - lowTotal & 0x10000);
							screen[pos] = total - totalCarry | totalCarry - (totalCarry >>> 8);
						} else if (blendMode == 2) {
							int texel = pixels[texIndex];
							int shaded = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000) >>> 8)
									+ blendPremultiplied;
							int dstPixel = screen[pos];
							int sum = shaded + dstPixel;
							int lowSum = (shaded & 0xff00ff) + (dstPixel & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							screen[pos] = sum - carry | carry - (carry >>> 8);
						}
					}
					u += stepU;
					v += stepV;
				}
				// The for loop counts row; the walker fields move to the next row's start.
				texU += rowStepU;
				texV += rowStepV;
				destIndex += rowStride;
			}
			return;
		}
		// Both coordinates rise: the left edge clips u and the top edge clips v, and the run stops
		// at whichever of the right or bottom edge comes first.
		for (int row = rowCount; row < 0; row++) {
			int dest = destIndex;
			int u = texU + biasU;
			int v = texV + biasV;
			int count = spanCount;
			// Round-up count of the steps that bring u to 0 or above.
			if (u < 0) {
				int steps = (stepU - 1 - u) / stepU;
				count += steps;
				u += stepU * steps;
				v += stepV * steps;
				dest += steps;
			}
			int limitU;
			if ((limitU = (1 + u - (width << 12) - stepU) / stepU) > count) {
				count = limitU;
			}
			// v is then lifted the same way. Since stepU is positive here, this can only move u
			// further right, never back below 0.
			if (v < 0) {
				int steps = (stepV - 1 - v) / stepV;
				count += steps;
				u += stepU * steps;
				v += stepV * steps;
				dest += steps;
			}
			int limitV;
			if ((limitV = (1 + v - (height << 12) - stepV) / stepV) > count) {
				count = limitV;
			}
			for (; count < 0; count++) {
				int texIndex = (v >> 12) * width + (u >> 12);
				int pos = dest++;
				if (alpha == 0) {
					if (blendMode == 1) {
						screen[pos] = pixels[texIndex];
					} else if (blendMode == 0) {
						int texel = pixels[texIndex++];
						screen[pos] = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
								| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
					} else if (blendMode == 3) {
						int texel = pixels[texIndex++];
						int add = blendColor;
						int sum = texel + add;
						int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
						int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
						screen[pos] = sum - carry | carry - (carry >>> 8);
					} else {
						if (blendMode != 2) {
							throw new IllegalArgumentException();
						}
						int texel = pixels[texIndex];
						screen[pos] = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000) >>> 8) + blendPremultiplied;
					}
				} else if (alpha == 1) {
					if (blendMode == 1) {
						int texel = pixels[texIndex];
						int srcAlpha = texel >>> 24;
						int invAlpha = 256 - srcAlpha;
						int dstPixel = screen[pos];
						screen[pos] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
								+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
					} else if (blendMode == 0) {
						int texel = pixels[texIndex];
						int srcAlpha = (texel >>> 24) * blendAlpha >> 8;
						int invAlpha = 256 - srcAlpha;
						if ((blendColor & 0xffffff) == 16777215) {
							int dstPixel = screen[pos];
							screen[pos] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
									+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
						} else if (srcAlpha != 255) {
							int tinted = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
									| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
							int dstPixel = screen[pos];
							screen[pos] = ((tinted & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
									+ ((tinted & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
						} else {
							screen[pos] = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
									| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
						}
					} else if (blendMode == 3) {
						int texel = pixels[texIndex];
						int add = blendColor;
						int sum = texel + add;
						int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
						int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
						int result = sum - carry | carry - (carry >>> 8);
						int srcAlpha = (texel >>> 24) * blendAlpha >> 8;
						int invAlpha = 256 - srcAlpha;
						if (srcAlpha != 255) {
							int src = result;
							int dstPixel = screen[pos];
							result = ((src & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
									+ ((src & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
						}
						screen[pos] = result;
					} else {
						if (blendMode != 2) {
							throw new IllegalArgumentException();
						}
						int texel = pixels[texIndex];
						int srcAlpha = texel >>> 24;
						int invAlpha = 256 - srcAlpha;
						int shaded = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000) >>> 8) + blendPremultiplied;
						int dstPixel = screen[pos];
						screen[pos] = ((shaded & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
								+ ((shaded & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
					}
				} else {
					if (alpha != 2) {
						throw new IllegalArgumentException();
					}
					if (blendMode == 1) {
						int texel = pixels[texIndex];
						int dstPixel = screen[pos];
						int sum = texel + dstPixel;
						int lowSum = (texel & 0xff00ff) + (dstPixel & 0xff00ff);
						int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
						screen[pos] = sum - carry | carry - (carry >>> 8);
					} else if (blendMode == 0) {
						int texel = pixels[texIndex];
						int tinted = ((texel & 0xff0000) * tintRed & ~0xffffff | (texel & 0xff00) * tintGreen & 0xff0000
								| (texel & 0xff) * tintBlue & 0xff00) >>> 8;
						int dstPixel = screen[pos];
						int sum = tinted + dstPixel;
						int lowSum = (tinted & 0xff00ff) + (dstPixel & 0xff00ff);
						int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
						screen[pos] = sum - carry | carry - (carry >>> 8);
					} else if (blendMode == 3) {
						int texel = pixels[texIndex];
						int add = blendColor;
						int sum = texel + add;
						int lowSum = (texel & 0xff00ff) + (add & 0xff00ff);
						int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
						int result = sum - carry | carry - (carry >>> 8);
						int dstPixel = screen[pos];
						int total = result + dstPixel;
						int lowTotal = (result & 0xff00ff) + (dstPixel & 0xff00ff);
						int totalCarry = (lowTotal & 0x1000100) + (total - lowTotal & 0x10000);
						screen[pos] = total - totalCarry | totalCarry - (totalCarry >>> 8);
					} else if (blendMode == 2) {
						int texel = pixels[texIndex];
						int shaded = (((texel & 0xff00ff) * blendAlpha & ~0xff00ff | (texel & 0xff00) * blendAlpha & 0xff0000) >>> 8) + blendPremultiplied;
						int dstPixel = screen[pos];
						int sum = shaded + dstPixel;
						int lowSum = (shaded & 0xff00ff) + (dstPixel & 0xff00ff);
						int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
						screen[pos] = sum - carry | carry - (carry >>> 8);
					}
				}
				// Both coordinates move by their per-pixel steps; count already ends the run
				// before either leaves the sprite.
				u += stepU;
				v += stepV;
			}
			texU += rowStepU;
			texV += rowStepV;
			destIndex += rowStride;
		}
	}

	/**
	 * Draws the sprite stretched to width x height screen pixels at (x, y), with the size measured
	 * over the full frame including offsetX, offsetY, trimRight and trimBottom. Those margins
	 * scale too and stay empty. blendMode and outline take the values of blendMode and
	 * compositeMode in drawSpriteSimple(), and alpha carries the colour. Each screen pixel takes the texel
	 * under the integer part of its coordinate.
	 */
	final void drawSprite(int x, int y, int width, int height, int blendMode,
		int alpha, int outline) {
		// The disposed check runs first, so it applies even to a request of zero size.
		if (renderer.isDisposed()) {
			throw new IllegalStateException();
		}
		// A width or height of 0 or less draws nothing, and this test also keeps the divisions
		// below from dividing by zero.
		if (width > 0 && height > 0) {
			// Texture coordinates are 16.16 fixed point.
			int u = 0;
			int v = 0;
			int stride = renderer.width;
			int fullWidth = offsetX + this.width + trimRight;
			int fullHeight = offsetY + this.height + trimBottom;
			// Texture step per screen pixel in 16.16: the full frame divided over the requested
			// size. Example: a 32-pixel frame over 64 screen pixels gives 0x8000, half a texel per
			// pixel. fullWidth << 16 stays positive only for frames under 32768 pixels.
			int uStep = (fullWidth << 16) / width;
			int vStep = (fullHeight << 16) / height;
			// skip is how many screen pixels fall in the empty left margin of offsetX frame
			// pixels, rounded up, and u becomes the sprite coordinate of the first pixel after it.
			// Example: offsetX 3 and uStep 40960 (0.625) give skip 237567 / 40960 = 5 and u = 8192
			// (0.125), so screen pixel 5 samples sprite column 0.
			if (offsetX > 0) {
				int skip = ((offsetX << 16) + uStep - 1) / uStep;
				x += skip;
				u += skip * uStep - (offsetX << 16);
			}
			// The top margin is handled the same way for v.
			if (offsetY > 0) {
				int skip = ((offsetY << 16) + vStep - 1) / vStep;
				y += skip;
				v += skip * vStep - (offsetY << 16);
			}
			// With margins, the drawn width is cut to the screen pixels whose u stays inside the
			// stored texels, rounded up; without margins the requested width stays. Example:
			// this.width 10, u = 8192 and uStep 40960 give (655360 - 8192 + 40959) / 40960 = 16
			// pixels, the last at u = 9.5.
			if (this.width < fullWidth) {
				width = ((this.width << 16) - u + uStep - 1) / uStep;
			}
			if (this.height < fullHeight) {
				height = ((this.height << 16) - v + vStep - 1) / vStep;
			}
			// dest and destSkip come from the unclipped rectangle. Each clip below moves dest or
			// widens destSkip, so width + destSkip stays equal to stride.
			int dest = x + y * stride;
			int destSkip = stride - width;
			// The bottom is clipped before the top here. When y is above clipTop, the bottom cut
			// is measured from the unclipped y and the top cut then removes the rest, leaving at
			// most clipBottom - clipTop rows.
			if (y + height > renderer.clipBottom) {
				height -= y + height - renderer.clipBottom;
			}
			// Rows above clipTop advance v by whole vSteps, so the first drawn row samples the
			// texel it would have had unclipped.
			if (y < renderer.clipTop) {
				int cut = renderer.clipTop - y;
				height -= cut;
				dest += cut * stride;
				v += vStep * cut;
			}
			if (x + width > renderer.clipRight) {
				int cut = x + width - renderer.clipRight;
				width -= cut;
				destSkip += cut;
			}
			// Each hidden left column advances u by uStep, and the hidden columns join destSkip.
			if (x < renderer.clipLeft) {
				int cut = renderer.clipLeft - x;
				width -= cut;
				dest += cut;
				u += uStep * cut;
				destSkip += cut;
			}
			// outline picks how results meet the screen (0 overwrite, 1 alpha blend, 2 clamped
			// add), and blendMode picks the colour work. Every loop restarts u at rowStartU on
			// each row and looks rows up through (v >> 16) * this.width, so no division happens
			// per pixel. If clipping left width or height at 0 or below, the loops write nothing,
			// but the mode checks still run.
			int[] screen = renderer.pixels;
			if (outline == 0) {
				if (blendMode == 1) {
					// Nearest sampling: u's integer part picks the column within the row that
					// rowBase selects.
					int rowStartU = u;
					for (int row = -height; row < 0; row++) {
						int rowBase = (v >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							screen[dest++] = pixels[(u >> 16) + rowBase];
							u += uStep;
						}
						v += vStep;
						u = rowStartU;
						dest += destSkip;
					}
					return;
				}
				if (blendMode == 0) {
					// The colour's red, green and blue become tint factors; its alpha byte plays
					// no part in this mode.
					int red = (alpha & 0xff0000) >> 16;
					int green = (alpha & 0xff00) >> 8;
					int blue = alpha & 0xff;
					int rowStartU = u;
					for (int row = -height; row < 0; row++) {
						int rowBase = (v >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							int texel = pixels[(u >> 16) + rowBase];
							screen[dest++] = ((texel & 0xff0000) * red & ~0xffffff | (texel & 0xff00) * green & 0xff0000
									| (texel & 0xff) * blue & 0xff00) >>> 8;
							u += uStep;
						}
						v += vStep;
						u = rowStartU;
						dest += destSkip;
					}
					return;
				}
				if (blendMode == 3) {
					int rowStartU = u;
					for (int row = -height; row < 0; row++) {
						int rowBase = (v >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							int texel = pixels[(u >> 16) + rowBase];
							// The colour's alpha byte is added to the texel's alpha modulo 256,
							// while each colour channel clamps at 255.
							int sum = texel + alpha;
							int lowSum = (texel & 0xff00ff) + (alpha & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							screen[dest++] = sum - carry | carry - (carry >>> 8);
							u += uStep;
						}
						v += vStep;
						u = rowStartU;
						dest += destSkip;
					}
					return;
				}
				if (blendMode == 2) {
					// Shade: the colour's alpha sets the texel's share and the rest goes to the
					// colour, which is pre-scaled once by (256 - colorAlpha) / 256 with its alpha
					// cleared. Example: colorAlpha 192, texel red 200 and colour red 40 give 200 *
					// 192 >> 8 = 150 plus 40 * 64 >> 8 = 10, so 160. The two floored parts never
					// sum past 255, so the plain add cannot spill into the next channel.
					int colorAlpha = alpha >>> 24;
					int invAlpha = 256 - colorAlpha;
					alpha = ((alpha & 0xff00ff) * invAlpha & ~0xff00ff | (alpha & 0xff00) * invAlpha & 0xff0000) >>> 8;
					int rowStartU = u;
					for (int row = -height; row < 0; row++) {
						int rowBase = (v >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							int texel = pixels[(u >> 16) + rowBase];
							screen[dest++] = (((texel & 0xff00ff) * colorAlpha & ~0xff00ff | (texel & 0xff00) * colorAlpha & 0xff0000) >>> 8)
									+ alpha;
							u += uStep;
						}
						v += vStep;
						u = rowStartU;
						dest += destSkip;
					}
					return;
				}
				throw new IllegalArgumentException();
			}
			// outline 1 blends onto the screen by the texel's alpha, scaled by the colour's alpha
			// in modes 0 and 3.
			if (outline == 1) {
				if (blendMode == 1) {
					int rowStartU = u;
					for (int row = -height; row < 0; row++) {
						int rowBase = (v >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							// This blend pairs red with blue and alpha with green. (texel &
							// ~0xff00ff) >>> 8 brings alpha and green down to bits 16 to 23 and 0
							// to 7, so the alpha bytes go through the same weighting as the
							// colours.
							int texel = pixels[(u >> 16) + rowBase];
							int srcAlpha = texel >>> 24;
							int invAlpha = 256 - srcAlpha;
							int dstPixel = screen[dest];
							screen[dest++] = (((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff) >> 8)
									+ (((texel & ~0xff00ff) >>> 8) * srcAlpha + ((dstPixel & ~0xff00ff) >>> 8) * invAlpha & ~0xff00ff);
							u += uStep;
						}
						v += vStep;
						u = rowStartU;
						dest += destSkip;
					}
					return;
				}
				if (blendMode == 0) {
					int rowStartU = u;
					// Pure white skips the tint, since tinting by 255 would turn 255 into 254 (255
					// * 255 >> 8). The texel's colours are blended unchanged, and only the
					// colour's alpha is applied.
					if ((alpha & 0xffffff) == 16777215) {
						for (int row = -height; row < 0; row++) {
							int rowBase = (v >> 16) * this.width;
							for (int col = -width; col < 0; col++) {
								int texel = pixels[(u >> 16) + rowBase];
								// The weight is texel alpha times colour alpha over 256, so the
								// colour's alpha fades the whole sprite. Example: 255 and 128 give
								// 127.
								int srcAlpha = (texel >>> 24) * (alpha >>> 24) >> 8;
								int invAlpha = 256 - srcAlpha;
								int dstPixel = screen[dest];
								screen[dest++] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
								u += uStep;
							}
							v += vStep;
							u = rowStartU;
							dest += destSkip;
						}
						return;
					}
					int red = (alpha & 0xff0000) >> 16;
					int green = (alpha & 0xff00) >> 8;
					int blue = alpha & 0xff;
					for (int row = -height; row < 0; row++) {
						int rowBase = (v >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							int texel = pixels[(u >> 16) + rowBase];
							int srcAlpha = (texel >>> 24) * (alpha >>> 24) >> 8;
							int invAlpha = 256 - srcAlpha;
							if (srcAlpha != 255) {
								int tinted = ((texel & 0xff0000) * red & ~0xffffff | (texel & 0xff00) * green & 0xff0000
										| (texel & 0xff) * blue & 0xff00) >>> 8;
								int dstPixel = screen[dest];
								screen[dest++] = ((tinted & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((tinted & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
							} else {
								screen[dest++] = ((texel & 0xff0000) * red & ~0xffffff | (texel & 0xff00) * green & 0xff0000
										| (texel & 0xff) * blue & 0xff00) >>> 8;
							}
							u += uStep;
						}
						v += vStep;
						u = rowStartU;
						dest += destSkip;
					}
					return;
				}
				if (blendMode == 3) {
					int rowStartU = u;
					for (int row = -height; row < 0; row++) {
						int rowBase = (v >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							int texel = pixels[(u >> 16) + rowBase];
							int sum = texel + alpha;
							int lowSum = (texel & 0xff00ff) + (alpha & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							int result = sum - carry | carry - (carry >>> 8);
							// The weight takes the alpha byte of the clamped sum, which already
							// holds texel alpha plus colour alpha modulo 256, times the colour
							// alpha over 256.
							int srcAlpha = (result >>> 24) * (alpha >>> 24) >> 8;
							int invAlpha = 256 - srcAlpha;
							if (srcAlpha != 255) {
								int src = result;
								int dstPixel = screen[dest];
								result = ((src & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((src & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
							}
							screen[dest++] = result;
							u += uStep;
						}
						v += vStep;
						u = rowStartU;
						dest += destSkip;
					}
					return;
				}
				if (blendMode == 2) {
					// The colour's alpha sets the shade mix as with outline 0, and the texel's own
					// alpha then weights the blend.
					int colorAlpha = alpha >>> 24;
					int invColorAlpha = 256 - colorAlpha;
					alpha = ((alpha & 0xff00ff) * invColorAlpha & ~0xff00ff | (alpha & 0xff00) * invColorAlpha & 0xff0000) >>> 8;
					int rowStartU = u;
					for (int row = -height; row < 0; row++) {
						int rowBase = (v >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							int texel = pixels[(u >> 16) + rowBase];
							int srcAlpha = texel >>> 24;
							int invAlpha = 256 - srcAlpha;
							int shaded = (((texel & 0xff00ff) * colorAlpha & ~0xff00ff | (texel & 0xff00) * colorAlpha & 0xff0000) >>> 8)
									+ alpha;
							int dstPixel = screen[dest];
							screen[dest++] = ((shaded & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
									+ ((shaded & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
							u += uStep;
						}
						v += vStep;
						u = rowStartU;
						dest += destSkip;
					}
					return;
				}
				throw new IllegalArgumentException();
			}
			// outline 2 adds onto the screen with the per-channel clamp.
			if (outline == 2) {
				if (blendMode == 1) {
					int rowStartU = u;
					for (int row = -height; row < 0; row++) {
						int rowBase = (v >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							int texel = pixels[(u >> 16) + rowBase];
							// Texels equal to 0 are stepped over. For the plain add this gives the
							// same result, since adding 0 leaves the screen as it was.
							if (texel != 0) {
								int dstPixel = screen[dest];
								int sum = texel + dstPixel;
								int lowSum = (texel & 0xff00ff) + (dstPixel & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								screen[dest++] = sum - carry | carry - (carry >>> 8);
							} else {
								dest++;
							}
							u += uStep;
						}
						v += vStep;
						u = rowStartU;
						dest += destSkip;
					}
					return;
				}
				if (blendMode == 0) {
					int rowStartU = u;
					int red = (alpha & 0xff0000) >> 16;
					int green = (alpha & 0xff00) >> 8;
					int blue = alpha & 0xff;
					for (int row = -height; row < 0; row++) {
						int rowBase = (v >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							int texel = pixels[(u >> 16) + rowBase];
							if (texel != 0) {
								int tinted = ((texel & 0xff0000) * red & ~0xffffff | (texel & 0xff00) * green & 0xff0000
										| (texel & 0xff) * blue & 0xff00) >>> 8;
								int dstPixel = screen[dest];
								int sum = tinted + dstPixel;
								int lowSum = (tinted & 0xff00ff) + (dstPixel & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								screen[dest++] = sum - carry | carry - (carry >>> 8);
							} else {
								dest++;
							}
							u += uStep;
						}
						v += vStep;
						u = rowStartU;
						dest += destSkip;
					}
					return;
				}
				if (blendMode == 3) {
					int rowStartU = u;
					for (int row = -height; row < 0; row++) {
						int rowBase = (v >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							int texel = pixels[(u >> 16) + rowBase];
							// This mode has no zero-texel skip: the colour is added across the
							// whole rectangle, and each of the two adds clamps on its own.
							int sum = texel + alpha;
							int lowSum = (texel & 0xff00ff) + (alpha & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							int result = sum - carry | carry - (carry >>> 8);
							int dstPixel = screen[dest];
							int total = result + dstPixel;
							int lowTotal = (result & 0xff00ff) + (dstPixel & 0xff00ff);
							int totalCarry = (lowTotal & 0x1000100) + (total - lowTotal & 0x10000);
							screen[dest++] = total - totalCarry | totalCarry - (totalCarry >>> 8);
							u += uStep;
						}
						v += vStep;
						u = rowStartU;
						dest += destSkip;
					}
					return;
				}
				if (blendMode == 2) {
					int colorAlpha = alpha >>> 24;
					int invAlpha = 256 - colorAlpha;
					alpha = ((alpha & 0xff00ff) * invAlpha & ~0xff00ff | (alpha & 0xff00) * invAlpha & 0xff0000) >>> 8;
					int rowStartU = u;
					for (int row = -height; row < 0; row++) {
						int rowBase = (v >> 16) * this.width;
						for (int col = -width; col < 0; col++) {
							int texel = pixels[(u >> 16) + rowBase];
							// Here skipping a 0 texel does change the result: the pre-scaled
							// colour term is not added where the texel is 0.
							if (texel != 0) {
								int shaded = (((texel & 0xff00ff) * colorAlpha & ~0xff00ff | (texel & 0xff00) * colorAlpha & 0xff0000) >>> 8)
										+ alpha;
								int dstPixel = screen[dest];
								int sum = shaded + dstPixel;
								int lowSum = (shaded & 0xff00ff) + (dstPixel & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								screen[dest++] = sum - carry | carry - (carry >>> 8);
							} else {
								dest++;
							}
							u += uStep;
						}
						v += vStep;
						u = rowStartU;
						dest += destSkip;
					}
					return;
				}
				throw new IllegalArgumentException();
			}
			// An outline outside 0 to 2 throws. Like the blendMode throws above, this happens
			// whenever the requested size was positive, even if clipping hid everything.
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Replaces the alpha of each pixel with a channel of the screen pixels at (x, y):
	 * 0 red, 1 green, 2 blue, 3 opaque wherever the screen pixel is non-zero.
	 */
	final void updateLayer(int x, int y, int channel) {
		// No clipping: a block the size of the sprite at (x, y) must lie inside the screen, or an
		// index runs out of range or reads into the next screen row. The texel's RGB bytes are
		// kept, and a channel value outside 0 to 3 changes nothing.
		if (channel == 0) {
			int[] screen = renderer.pixels;
			for (int row = 0; row < height; row++) {
				int rowBase = row * width;
				int screenBase = (y + row) * renderer.width + x;
				for (int col = 0; col < width; col++) {
					// << 8 lifts red (bits 16 to 23) into the alpha byte, and & ~0xffffff drops
					// the rest. Example: screen 0x00804020 gives alpha 0x80.
					pixels[rowBase + col] = pixels[rowBase + col] & 0xffffff | screen[screenBase + col] << 8 & ~0xffffff;
				}
			}
			return;
		}
		if (channel == 1) {
			int[] screen = renderer.pixels;
			for (int row = 0; row < height; row++) {
				int rowBase = row * width;
				int screenBase = (y + row) * renderer.width + x;
				for (int col = 0; col < width; col++) {
					// << 16 lifts green into the alpha byte. Example: screen 0x00804020 gives
					// alpha 0x40.
					pixels[rowBase + col] = pixels[rowBase + col] & 0xffffff | screen[screenBase + col] << 16 & ~0xffffff;
				}
			}
			return;
		}
		if (channel == 2) {
			int[] screen = renderer.pixels;
			for (int row = 0; row < height; row++) {
				int rowBase = row * width;
				int screenBase = (y + row) * renderer.width + x;
				for (int col = 0; col < width; col++) {
					// << 24 lifts blue into the alpha byte. Example: screen 0x00804020 gives alpha
					// 0x20.
					pixels[rowBase + col] = pixels[rowBase + col] & 0xffffff | screen[screenBase + col] << 24 & ~0xffffff;
				}
			}
			return;
		}
		if (channel == 3) {
			int[] screen = renderer.pixels;
			for (int row = 0; row < height; row++) {
				int rowBase = row * width;
				int screenBase = (y + row) * renderer.width + x;
				for (int col = 0; col < width; col++) {
					// -16777216 is 0xff000000. Any non-zero screen pixel, even one set only in its
					// alpha byte, makes the texel fully opaque, and a zero pixel makes it fully
					// transparent.
					pixels[rowBase + col] = pixels[rowBase + col] & 0xffffff | (screen[screenBase + col] != 0 ? -16777216 : 0);
				}
			}
			return;
		}
	}

	/**
	 * Draws the sprite at natural size at (x, y) plus its offsets, clipped to the renderer's clip
	 * rectangle. blendMode picks the colour work with color: 1 copy, 0 tint by color's RGB, 3
	 * clamped add of color, 2 shade toward color by color's alpha. compositeMode picks how results
	 * meet the screen: 0 overwrite, 1 alpha blend, 2 clamped add. Other values throw
	 * IllegalArgumentException, but only when part of the sprite is visible.
	 */
	final void drawSpriteSimple(int x, int y, int blendMode, int color, int compositeMode) {
		if (renderer.isDisposed()) {
			throw new IllegalStateException();
		}
		int stride = renderer.width;
		x += offsetX;
		y += offsetY;
		int dest = y * stride + x;
		int src = 0;
		int rows = this.height;
		int cols = this.width;
		int destSkip = stride - cols;
		int srcSkip = 0;
		// Same clip order as drawModel: the top cut runs while cols still equals this.width, so
		// cut * cols moves src by whole texel rows.
		if (y < renderer.clipTop) {
			int cut = renderer.clipTop - y;
			rows -= cut;
			y = renderer.clipTop;
			src += cut * cols;
			dest += cut * stride;
		}
		if (y + rows > renderer.clipBottom) {
			rows -= y + rows - renderer.clipBottom;
		}
		// The left and right cuts go into both skips, keeping cols + srcSkip at this.width and
		// cols + destSkip at stride.
		if (x < renderer.clipLeft) {
			int cut = renderer.clipLeft - x;
			cols -= cut;
			x = renderer.clipLeft;
			src += cut;
			dest += cut;
			srcSkip += cut;
			destSkip += cut;
		}
		if (x + cols > renderer.clipRight) {
			int cut = x + cols - renderer.clipRight;
			cols -= cut;
			srcSkip += cut;
			destSkip += cut;
		}
		// When nothing is visible, the method returns without writing and without checking the
		// modes.
		if (cols > 0 && rows > 0) {
			int[] screen = renderer.pixels;
			if (compositeMode == 0) {
				if (blendMode == 1) {
					for (int row = -rows; row < 0; row++) {
						// The copy is unrolled by four. end stops 3 short, so a group of four
						// never runs past the row, and the tail loop copies the rest. Example:
						// cols 10 copies 8 in two groups (start offsets 0 and 4; 8 is not below
						// 7), then 2 singly.
						int end = dest + cols - 3;
						while (dest < end) {
							screen[dest++] = pixels[src++];
							screen[dest++] = pixels[src++];
							screen[dest++] = pixels[src++];
							screen[dest++] = pixels[src++];
						}
						end += 3;
						while (dest < end) {
							screen[dest++] = pixels[src++];
						}
						// Both pointers jump their skips to the next row's first visible column.
						dest += destSkip;
						src += srcSkip;
					}
					return;
				}
				if (blendMode == 0) {
					// The colour's alpha byte is ignored; red, green and blue scale the texel's
					// channels by factor / 256, and the result's alpha byte is 0.
					int red = (color & 0xff0000) >> 16;
					int green = (color & 0xff00) >> 8;
					int blue = color & 0xff;
					for (int row = -rows; row < 0; row++) {
						for (int col = -cols; col < 0; col++) {
							int texel = pixels[src++];
							screen[dest++] = ((texel & 0xff0000) * red & ~0xffffff | (texel & 0xff00) * green & 0xff0000
									| (texel & 0xff) * blue & 0xff00) >>> 8;
						}
						dest += destSkip;
						src += srcSkip;
					}
					return;
				}
				if (blendMode == 3) {
					for (int row = -rows; row < 0; row++) {
						for (int col = -cols; col < 0; col++) {
							// The colour is added per channel with the clamp, and the alpha bytes
							// add modulo 256.
							int texel = pixels[src++];
							int sum = texel + color;
							int lowSum = (texel & 0xff00ff) + (color & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							screen[dest++] = sum - carry | carry - (carry >>> 8);
						}
						dest += destSkip;
						src += srcSkip;
					}
					return;
				}
				if (blendMode == 2) {
					// Pre-scaling the colour by (256 - colorAlpha) once leaves one scale and one
					// add per pixel. Example: color 0x40ff0000 gives colorAlpha 64 and pre-scales
					// red 255 by 192 to 191; a texel red of 100 adds 100 * 64 >> 8 = 25, so 216.
					int colorAlpha = color >>> 24;
					int invAlpha = 256 - colorAlpha;
					color = ((color & 0xff00ff) * invAlpha & ~0xff00ff | (color & 0xff00) * invAlpha & 0xff0000) >>> 8;
					for (int row = -rows; row < 0; row++) {
						for (int col = -cols; col < 0; col++) {
							int texel = pixels[src++];
							screen[dest++] = (((texel & 0xff00ff) * colorAlpha & ~0xff00ff | (texel & 0xff00) * colorAlpha & 0xff0000) >>> 8) + color;
						}
						dest += destSkip;
						src += srcSkip;
					}
					return;
				}
				// An unknown blendMode with compositeMode 0 throws here.
				throw new IllegalArgumentException();
			}
			if (compositeMode == 1) {
				if (blendMode == 1) {
					for (int row = -rows; row < 0; row++) {
						for (int col = -cols; col < 0; col++) {
							int texel = pixels[src++];
							int srcAlpha = texel >>> 24;
							int invAlpha = 256 - srcAlpha;
							int dstPixel = screen[dest];
							// Unlike the three-channel blend in drawModel, this blend splits the
							// pixel into red with blue and alpha with green, so the alpha bytes
							// are weighted along with the colours.
							screen[dest++] = (((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff) >> 8)
									+ (((texel & ~0xff00ff) >>> 8) * srcAlpha + ((dstPixel & ~0xff00ff) >>> 8) * invAlpha & ~0xff00ff);
						}
						dest += destSkip;
						src += srcSkip;
					}
					return;
				}
				if (blendMode == 0) {
					// White skips the tint, which would otherwise take 255 down to 254, and only
					// the colour's alpha then fades the texel.
					if ((color & 0xffffff) == 16777215) {
						for (int row = -rows; row < 0; row++) {
							for (int col = -cols; col < 0; col++) {
								int texel = pixels[src++];
								// The weight is texel alpha times color alpha over 256. Example:
								// texel alpha 128 and color alpha 255 give 127.
								int srcAlpha = (texel >>> 24) * (color >>> 24) >> 8;
								int invAlpha = 256 - srcAlpha;
								int dstPixel = screen[dest];
								screen[dest++] = ((texel & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((texel & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
							}
							dest += destSkip;
							src += srcSkip;
						}
						return;
					}
					int red = (color & 0xff0000) >> 16;
					int green = (color & 0xff00) >> 8;
					int blue = color & 0xff;
					for (int row = -rows; row < 0; row++) {
						for (int col = -cols; col < 0; col++) {
							int texel = pixels[src++];
							int srcAlpha = (texel >>> 24) * (color >>> 24) >> 8;
							int invAlpha = 256 - srcAlpha;
							if (srcAlpha != 255) {
								int tinted = ((texel & 0xff0000) * red & ~0xffffff | (texel & 0xff00) * green & 0xff0000
										| (texel & 0xff) * blue & 0xff00) >>> 8;
								int dstPixel = screen[dest];
								screen[dest++] = ((tinted & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((tinted & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
							} else {
								screen[dest++] = ((texel & 0xff0000) * red & ~0xffffff | (texel & 0xff00) * green & 0xff0000
										| (texel & 0xff) * blue & 0xff00) >>> 8;
							}
						}
						dest += destSkip;
						src += srcSkip;
					}
					return;
				}
				if (blendMode == 3) {
					for (int row = -rows; row < 0; row++) {
						for (int col = -cols; col < 0; col++) {
							int texel = pixels[src++];
							int sum = texel + color;
							int lowSum = (texel & 0xff00ff) + (color & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							int result = sum - carry | carry - (carry >>> 8);
							// The weight comes from the sum's alpha byte, that is texel alpha plus
							// color alpha modulo 256, times color alpha over 256.
							int srcAlpha = (result >>> 24) * (color >>> 24) >> 8;
							int invAlpha = 256 - srcAlpha;
							if (srcAlpha != 255) {
								int blended = result;
								int dstPixel = screen[dest];
								result = ((blended & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
										+ ((blended & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
							}
							screen[dest++] = result;
						}
						dest += destSkip;
						src += srcSkip;
					}
					return;
				}
				if (blendMode == 2) {
					int colorAlpha = color >>> 24;
					int invColorAlpha = 256 - colorAlpha;
					color = ((color & 0xff00ff) * invColorAlpha & ~0xff00ff | (color & 0xff00) * invColorAlpha & 0xff0000) >>> 8;
					for (int row = -rows; row < 0; row++) {
						for (int col = -cols; col < 0; col++) {
							int texel = pixels[src++];
							// Shaded as in compositeMode 0, then blended by the texel's own alpha.
							int srcAlpha = texel >>> 24;
							int invAlpha = 256 - srcAlpha;
							int shaded = (((texel & 0xff00ff) * colorAlpha & ~0xff00ff | (texel & 0xff00) * colorAlpha & 0xff0000) >>> 8) + color;
							int dstPixel = screen[dest];
							screen[dest++] = ((shaded & 0xff00ff) * srcAlpha + (dstPixel & 0xff00ff) * invAlpha & ~0xff00ff)
									+ ((shaded & 0xff00) * srcAlpha + (dstPixel & 0xff00) * invAlpha & 0xff0000) >> 8;
						}
						dest += destSkip;
						src += srcSkip;
					}
					return;
				}
				throw new IllegalArgumentException();
			}
			if (compositeMode == 2) {
				if (blendMode == 1) {
					for (int row = -rows; row < 0; row++) {
						for (int col = -cols; col < 0; col++) {
							int texel = pixels[src++];
							// Zero texels are stepped over; adding 0 would leave the screen
							// unchanged, so the result is the same.
							if (texel != 0) {
								int dstPixel = screen[dest];
								int sum = texel + dstPixel;
								int lowSum = (texel & 0xff00ff) + (dstPixel & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								screen[dest++] = sum - carry | carry - (carry >>> 8);
							} else {
								dest++;
							}
						}
						dest += destSkip;
						src += srcSkip;
					}
					return;
				}
				if (blendMode == 0) {
					int red = (color & 0xff0000) >> 16;
					int green = (color & 0xff00) >> 8;
					int blue = color & 0xff;
					for (int row = -rows; row < 0; row++) {
						for (int col = -cols; col < 0; col++) {
							int texel = pixels[src++];
							// A 0 texel also tints to 0, so skipping it gives the same result as
							// adding it.
							if (texel != 0) {
								int tinted = ((texel & 0xff0000) * red & ~0xffffff | (texel & 0xff00) * green & 0xff0000
										| (texel & 0xff) * blue & 0xff00) >>> 8;
								int dstPixel = screen[dest];
								int sum = tinted + dstPixel;
								int lowSum = (tinted & 0xff00ff) + (dstPixel & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								screen[dest++] = sum - carry | carry - (carry >>> 8);
							} else {
								dest++;
							}
						}
						dest += destSkip;
						src += srcSkip;
					}
					return;
				}
				if (blendMode == 3) {
					for (int row = -rows; row < 0; row++) {
						for (int col = -cols; col < 0; col++) {
							int texel = pixels[src++];
							// Two clamped adds, texel plus color and then the result onto the
							// screen, with no zero-texel skip, so color lands across the whole
							// visible area.
							int sum = texel + color;
							int lowSum = (texel & 0xff00ff) + (color & 0xff00ff);
							int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
							int result = sum - carry | carry - (carry >>> 8);
							int dstPixel = screen[dest];
							int total = result + dstPixel;
							int lowTotal = (result & 0xff00ff) + (dstPixel & 0xff00ff);
							int totalCarry = (lowTotal & 0x1000100) + (total - lowTotal & 0x10000);
							screen[dest++] = total - totalCarry | totalCarry - (totalCarry >>> 8);
						}
						dest += destSkip;
						src += srcSkip;
					}
					return;
				}
				if (blendMode == 2) {
					int colorAlpha = color >>> 24;
					int invAlpha = 256 - colorAlpha;
					color = ((color & 0xff00ff) * invAlpha & ~0xff00ff | (color & 0xff00) * invAlpha & 0xff0000) >>> 8;
					for (int row = -rows; row < 0; row++) {
						for (int col = -cols; col < 0; col++) {
							int texel = pixels[src++];
							// Skipping 0 texels changes the shade result: the pre-scaled colour is
							// not added where the texel is exactly 0.
							if (texel != 0) {
								int shaded = (((texel & 0xff00ff) * colorAlpha & ~0xff00ff | (texel & 0xff00) * colorAlpha & 0xff0000) >>> 8)
										+ color;
								int dstPixel = screen[dest];
								int sum = shaded + dstPixel;
								int lowSum = (shaded & 0xff00ff) + (dstPixel & 0xff00ff);
								int carry = (lowSum & 0x1000100) + (sum - lowSum & 0x10000);
								screen[dest++] = sum - carry | carry - (carry >>> 8);
							} else {
								dest++;
							}
						}
						dest += destSkip;
						src += srcSkip;
					}
					return;
				}
				throw new IllegalArgumentException();
			}
			// A compositeMode outside 0 to 2 throws once something is visible.
			throw new IllegalArgumentException();
		}
	}

	/**
	 * This wraps pixels without copying: the array must hold at least width * height values, and
	 * updateLayer and drawShaded write into the caller's array.
	 */
	BlendSprite(SoftwareRenderer2 toolkit, int[] pixels, int width, int height) {
		super(toolkit, width, height);
		this.pixels = pixels;
	}

	/**
	 * Copies a width x height block of screen pixels from (screenX, screenY) into the sprite at
	 * (x, y), keeping the RGB and writing alpha 0. Nothing is clipped: both rectangles must fit
	 * their buffers. A block reaching past a row's end wraps onto the next row, since rows are
	 * found by multiplying by this.width and renderer.width. updateLayer rewrites only the alpha
	 * byte, so it keeps the RGB copied here.
	 */
	final void drawShaded(int x, int y, int width, int height, int screenX, int screenY) {
		int[] screen = renderer.pixels;
		for (int row = 0; row < height; row++) {
			// Sprite rows are this.width apart; the width parameter only counts the columns
			// copied.
			int target = (y + row) * this.width + x;
			int source = (screenY + row) * renderer.width + screenX;
			for (int col = 0; col < width; col++) {
				pixels[target + col] = screen[source + col] & 0xffffff;
			}
		}
	}
}
