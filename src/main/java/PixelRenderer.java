/*
 * Software rasteriser that writes packed RGB into the current surface's pixels array and tests
 * each pixel against an int depth buffer, pixelBuffer, which clearPixelBuffer resets to
 * Integer.MAX_VALUE as the farthest value. setSmoothing must run first to allocate the
 * RenderBuffers slots. A drawing thread then claims a slot with startSprite, and submitTask finds
 * that slot so triangle and line calls draw through its PassState layer. drawCanvas and
 * attachCanvas take a surface from componentCache, adopt its size and resize the depth buffer, and
 * updateClip copies the clip rectangle into every layer. Circles go through blendRows and scaled
 * textures through blitSprite, each in replace, alpha or additive modes, and most methods also
 * bump a static call counter.
 */
import java.awt.Canvas;

final class PixelRenderer extends SoftwareRenderer2 {
	static DefinitionLoader3 resourceCache;
	boolean isVisible = true;
	/**
	 * Depth buffer parallel to pixels, indexed row * width + column; a pixel is drawn only where
	 * the stored value is greater than the incoming depth shifted left by 8, and the draws in this
	 * class test it without writing to it.
	 */
	int[] pixelBuffer;
	/**
	 * Dimensions pixelBuffer was last allocated for, compared against width and height so the
	 * buffer is reallocated only when the surface size changes.
	 */
	private int bufferHeight;
	private int bufferWidth;
	static ErrorToken scratchBuffer = new ErrorToken("", 16);
	static int[] tempPixels;
	static int[] lookupTable = new int[64];
	/**
	 * Call counters: each one is incremented by a single method below, and none is read in this
	 * class.
	 */
	static int canvasAttachCount;
	static int spriteDrawCount;
	static int visibilityChangeCount;
	static int createRasterCount;
	static int renderCount;
	static int slotLookupCount;
	static int modelDrawCount;
	static int lineDrawCount;
	static int triangleDrawCount;
	static int clearSlotCount;
	static int boundsUpdateCount;
	static int pixelSpanCount;
	static int createSpriteCount;
	static int readyCheckCount;
	static int allocCount;
	static int balanceCount;
	static int urlDecodeCount;
	static int clearPixelsCount;
	static int canvasSetCount;
	static int blitCount;
	static int disposeCount;

	/**
	 * Allocates count fresh slots and replaces the previous array. It must run before submitTask,
	 * updateClip, startSprite or setQuality, which all index this.sprites up to activeSprites.
	 * With a count of zero every later submitTask returns null.
	 */
	final void setSmoothing(int count) {
		++allocCount;
		this.activeSprites = count;
		this.sprites = new RenderBuffers[this.activeSprites];

		for(int index = 0; index < this.activeSprites; ++index) {
			this.sprites[index] = new RenderBuffers(this);
		}

	}

	/**
	 * flags arrives before surfaceHeight here, but the constructor takes width, height, depth and
	 * flags in that order.
	 */
	final SceneRenderer createSurface(ModelData2 source, int surfaceWidth, int flags, int surfaceHeight, int depth) {
		++createSpriteCount;
		return new SoftwareRasterizer(this, source, surfaceWidth, surfaceHeight, depth, flags);
	}

	PixelRenderer(Canvas canvas, Callback2 callback) {
		super(canvas, callback);
	}

	final void attachCanvas(Canvas canvas) {
		++canvasAttachCount;
		// Only a canvas already registered in componentCache is rebuilt, and an unknown canvas is
		// ignored. The old entry is unlinked and a new surface is stored under the same hash code.
		CacheNode2 previous = (OverlayPanel)this.componentCache.get(118, canvas.hashCode());
		if(previous != null) {
			previous.unlink(30604);
			OverlayPanel surface = ParticleEmitter.createRenderer(canvas, true);
			this.componentCache.put(canvas.hashCode(), -19, surface);
			// The live fields switch only when this canvas is the one in use and no cachedImage is
			// set; otherwise the new surface is just stored for a later drawCanvas.
			if(canvas == this.canvas && this.cachedImage == null) {
				this.painter = surface;
				this.height = surface.layoutHeight;
				this.pixels = surface.widthCache;
				this.width = surface.layoutWidth;
				// A new array starts at zero, so clearPixelBuffer must run before depth-tested
				// draws, or every non-negative depth fails the test.
				if(this.bufferWidth != this.width || this.bufferHeight != this.height) {
					this.bufferWidth = this.width;
					this.bufferHeight = this.height;
					this.pixelBuffer = new int[this.bufferHeight * this.bufferWidth];
				}

				this.updateSprites();
			}

		}
	}

	/**
	 * Draws one Gouraud-shaded triangle with a colour per vertex through the calling thread's
	 * layer. The thread must hold a slot from startSprite, or submitTask returns null and the
	 * field access throws NullPointerException.
	 */
	final void drawPolylineStub(int x1, int y1, int x2, int y2, int x3, int y3, int color1, int color2, int color3, int mode) {
		++triangleDrawCount;
		PassState layer = ((RenderBuffers)this.submitTask(Thread.currentThread())).sampleStream;
		// drawn stays false while the triangle is set up and becomes true only after a draw; an
		// unknown mode throws with it still false.
		layer.drawn = false;
		// Subtracting viewLeft and viewTop (clip edge minus origin, set by updateClip) turns
		// origin-relative coordinates into coordinates relative to the clip's top-left corner.
		y1 -= this.viewTop;
		y3 -= this.viewTop;
		x2 -= this.viewLeft;
		x1 -= this.viewLeft;
		y2 -= this.viewTop;
		x3 -= this.viewLeft;
		// clipEdges is set when any vertex x lies outside 0..layer.width, so the layer knows spans
		// may need clipping; y is not checked here.
		layer.clipEdges = x1 < 0 || layer.width < x1 || x2 < 0 || x2 > layer.width || x3 < 0 || layer.width < x3;
		int alpha = color1 >>> 24;
		// Mode 1 with a fully opaque first colour (alpha byte 255) is drawn like mode 0; only
		// color1's alpha is consulted.
		if(mode == 0 || mode == 1 && alpha == 255) {
			layer.alpha = 0;
			layer.additive = false;
			layer.drawRgbGouraudTriangle(y1, y2, y3, x1, x2, x3, 100, 100, 100, color1, color2, color3);
			layer.drawn = true;
			return;
		}

		if(mode == 1) {
			layer.additive = false;
			// Layer alpha is the inverse of the colour's: a colour alpha of 0x40 gives layer.alpha
			// 191.
			layer.alpha = 255 - alpha;
			layer.drawRgbGouraudTriangle(y1, y2, y3, x1, x2, x3, 100, 100, 100, color1, color2, color3);
			layer.drawn = true;
			return;
		}

		if(mode == 2) {
			// Mode 2 uses a fixed half blend with additive output and ignores the colour's alpha
			// byte.
			layer.alpha = 128;
			layer.additive = true;
			layer.drawRgbGouraudTriangle(y1, y2, y3, x1, x2, x3, 100, 100, 100, color1, color2, color3);
			layer.drawn = true;
			return;
		}

		throw new IllegalArgumentException();
	}

	/**
	 * Releases the slot by clearing its owner, so submitTask no longer finds it for the thread
	 * that held it.
	 */
	final void setQuality(int slot) {
		this.sprites[slot].setOwner(null, true);
		++clearSlotCount;
	}

	/**
	 * Resets depths to Integer.MAX_VALUE, the farthest value, so the next draw passes the depth
	 * test everywhere in the cleared area; pixels are not touched.
	 */
	final void clearPixelBuffer() {
		++clearPixelsCount;
		// When the clip covers the whole surface the array is filled end to end; otherwise only
		// the clip rectangle is reset, row by row.
		if(this.clipLeft == 0 && this.clipRight == this.width && this.clipTop == 0 && this.height == this.clipBottom) {
			int length = this.pixelBuffer.length;
			// always zero, so the single-step loop below does all the work
			int blockEnd = -length + length & 7;
			int index = 0;

			while(index < blockEnd) {
				this.pixelBuffer[index++] = Integer.MAX_VALUE;
				this.pixelBuffer[index++] = Integer.MAX_VALUE;
				this.pixelBuffer[index++] = Integer.MAX_VALUE;
				this.pixelBuffer[index++] = Integer.MAX_VALUE;
				this.pixelBuffer[index++] = Integer.MAX_VALUE;
				this.pixelBuffer[index++] = Integer.MAX_VALUE;
				this.pixelBuffer[index++] = Integer.MAX_VALUE;
				this.pixelBuffer[index++] = Integer.MAX_VALUE;
			}

			while(index < length) {
				this.pixelBuffer[index++] = Integer.MAX_VALUE;
			}

			return;
		}

		// Example: width 100 and clip x 10..30 give spanWidth 20, so each row writes 2 blocks of 8
		// and then 4 singles, and rowSkip 80 moves from column 30 to column 10 of the next row.
		int spanWidth = this.clipRight - this.clipLeft;
		int rows = this.clipBottom - this.clipTop;
		int rowSkip = this.width - spanWidth;
		int start = this.clipTop * this.width + this.clipLeft;
		int blocks = spanWidth >> 3;
		int remainder = spanWidth & 7;
		// Starts one before the first cell because every write pre-increments index.
		int index = start - 1;

		// Counting from -rows up to 0 runs the body exactly rows times; an empty clip skips it.
		for(int row = -rows; row < 0; ++row) {
			if(blocks > 0) {
				int count = blocks;
				do {
					this.pixelBuffer[++index] = Integer.MAX_VALUE;
					this.pixelBuffer[++index] = Integer.MAX_VALUE;
					this.pixelBuffer[++index] = Integer.MAX_VALUE;
					this.pixelBuffer[++index] = Integer.MAX_VALUE;
					this.pixelBuffer[++index] = Integer.MAX_VALUE;
					this.pixelBuffer[++index] = Integer.MAX_VALUE;
					this.pixelBuffer[++index] = Integer.MAX_VALUE;
					this.pixelBuffer[++index] = Integer.MAX_VALUE;
					--count;
				} while(count > 0);
			}

			if(remainder > 0) {
				int count = remainder;
				do {
					this.pixelBuffer[++index] = Integer.MAX_VALUE;
					--count;
				} while(count > 0);
			}

			index += rowSkip;
		}
	}

	/**
	 * Hands each non-null renderer the target plus the region at the same index. When regions is
	 * non-null it must be at least as long as renderers; when it is null every renderer gets a
	 * null region.
	 */
	final void renderScene(SceneRenderer[] renderers, Canvas4 target, CapsuleRegion[] regions, int flags) {
		for(int index = 0; index < renderers.length; ++index) {
			if(renderers[index] != null) {
				renderers[index].setModel(target, regions == null ? null : regions[index], flags);
			}
		}

		++renderCount;
	}

	/**
	 * Makes canvas the current target if it is registered in componentCache; an unregistered
	 * canvas changes nothing, and null detaches the current one.
	 */
	final void drawCanvas(Canvas canvas) {
		if(canvas != null) {
			OverlayPanel surface = (OverlayPanel)this.componentCache.get(111, canvas.hashCode());
			if(surface == null) {
				++canvasSetCount;
				return;
			}

			this.canvas = canvas;
			this.painter = surface;
			// With a cachedImage set, only canvas and painter change; the drawing size and pixel
			// array stay as they are.
			if(this.cachedImage != null) {
				++canvasSetCount;
				return;
			}

			this.width = surface.layoutWidth;
			this.pixels = surface.widthCache;
			this.height = surface.layoutHeight;
			if(this.bufferWidth != this.width || this.bufferHeight != this.height) {
				this.bufferHeight = this.height;
				this.bufferWidth = this.width;
				this.pixelBuffer = new int[this.bufferHeight * this.bufferWidth];
			}

			this.updateSprites();
			++canvasSetCount;
			return;
		}

		this.painter = null;
		this.canvas = null;
		// Detaching without a cachedImage shrinks to 1 by 1 with no pixel array. Recording 1 by 1
		// as the buffer size makes any later surface of another size reallocate pixelBuffer.
		if(this.cachedImage == null) {
			this.pixels = null;
			this.height = 1;
			this.width = 1;
			this.bufferHeight = 1;
			this.bufferWidth = 1;
			this.updateSprites();
		}

		++canvasSetCount;
	}

	/**
	 * Arguments are forwarded in a different order than they arrive: offsetX and offsetY go first
	 * and scale last.
	 */
	final TileGrid2 createTileGrid(int columns, int rows, int[][] heights, int[][] shades, int scale, int offsetX, int offsetY) {
		++createRasterCount;
		return new TileRenderer2(this, offsetX, offsetY, columns, rows, heights, shades, scale);
	}

	/**
	 * Decodes %XX escapes and turns '+' into a space. Any guard of -89 or more returns null at
	 * once without reading text.
	 */
	static final String urlDecode(String text, byte guard) {
		++urlDecodeCount;
		StringBuffer decoded = new StringBuffer();
		if(guard >= -89) {
			return null;
		} else {
			int length = text.length();

			for(int index = 0; index < length; ++index) {
				char current = text.charAt(index);
				// An escape needs both hex digits inside the string: in "a+b%2" the '%' sits at
				// index 3, and 3 + 2 is not below length 5, so it is copied literally.
				if(current == '%' && index + 2 < length) {
					char digit = text.charAt(index + 1);
					int high;
					// Hex digits convert by ASCII offset: '0' minus 48 is 0, while 'a' minus 87
					// and 'A' minus 55 are both 10.
					if(digit >= '0' && digit <= '9') {
						high = digit - 48;
					} else if(digit >= 'a' && digit <= 'f') {
						high = digit - 87;
					} else if(digit >= 'A' && digit <= 'F') {
						high = digit - 55;
					} else {
						// A non-hex digit emits just the '%'; the characters after it are handled
						// on later passes as ordinary text.
						decoded.append('%');
						continue;
					}

					current = text.charAt(index + 2);
					// Example: "%41" gives 4 * 16 + 1 = 65.
					int value = high * 16;
					if(current >= '0' && current <= '9') {
						value += current - 48;
					} else if(current >= 'a' && current <= 'f') {
						value += current + 10 - 97;
					} else if(current >= 'A' && current <= 'F') {
						value += current - 55;
					} else {
						decoded.append('%');
						continue;
					}

					// A zero byte, or one that GlyphFilter.isAllowed rejects, is dropped, but its
					// two digits are still consumed.
					if(value != 0 && GlyphFilter.isAllowed(false, (byte)value)) {
						decoded.append(CharTable.decodeChar((byte)value, -161));
					}

					index += 2;
				} else if(current == '+') {
					decoded.append(' ');
				} else {
					decoded.append(current);
				}
			}

			return decoded.toString();
		}
	}

	/**
	 * Like renderScene, but every non-null renderer is cast to Model4 and also gets clip; a
	 * renderer of another type throws ClassCastException.
	 */
	final void renderBatch(SceneRenderer[] renderers, ClipRegion clip, Canvas4 target, CapsuleRegion[] regions, int flags) {
		++spriteDrawCount;

		for(int index = 0; index < renderers.length; ++index) {
			if(renderers[index] != null) {
				((Model4)renderers[index]).renderWithList(target, regions != null ? regions[index] : null, clip, flags);
			}
		}

	}

	/**
	 * Draws entity as a square textured sprite, or as a plain circle when entity.delta is -1. Both
	 * cases use entity.count as the colour and draw mode 1.
	 */
	final void drawEntity(ZoomLevels entity, int x, int y, int depth, int radius) {
		++modelDrawCount;
		int textureId = entity.delta;
		int halfSize = radius;
		// radius becomes the diameter and the sprite is one pixel wider still, so radius 5 gives
		// an 11 by 11 box whose top-left is 5 left of and 5 above (x, y).
		radius <<= 1;
		if(textureId != -1) {
			// lastStateId remembers which texture frameImage holds, so repeated draws with the
			// same id skip the cache lookup.
			if(this.lastStateId != textureId) {
				ColorTexture texture = (ColorTexture)this.tileCache.get((long)textureId, -46);
				if(texture == null) {
					int[] texturePixels = this.loadTexturePixels(textureId);
					// When this id has no pixels, nothing is drawn and lastStateId keeps its old
					// value.
					if(texturePixels == null) {
						return;
					}

					// Textures are square: 64 when isModelLoaded reports true for the id,
					// otherwise 128.
					int size = !this.isModelLoaded(textureId) ? 128 : 64;
					texture = this.createTexture(texturePixels, 0, size, size, size);
					this.tileCache.put(textureId, true, texture);
				}

				this.lastStateId = textureId;
				this.frameImage = texture;
			}

			++radius;
			this.blitSprite(1, depth, x - halfSize, true, 0, (BlendSprite)this.frameImage, radius, entity.count, radius, -halfSize + y);
			return;
		}

		// The byte -121 is below blendRows' -118 threshold, so the circle is drawn.
		this.blendRows(1, y, entity.count, (byte)-121, depth, x, halfSize);
	}

	final void onVisibilityChanged(boolean visible) {
		++visibilityChangeCount;
		this.isVisible = visible;
	}

	/**
	 * Drops the static tables. With check other than 1 it also calls urlDecode with guard -35,
	 * which returns null before touching its null text.
	 */
	public static void release(int check) {
		scratchBuffer = null;
		if(check != 1) {
			urlDecode((String)null, (byte)-35);
		}

		tempPixels = null;
		lookupTable = null;
		resourceCache = null;
	}

	/**
	 * Claims the slot for the calling thread so submitTask, which matches owners by identity,
	 * hands that slot's layer to this thread's triangle and line draws.
	 */
	final void startSprite(int slot) {
		this.sprites[slot].setOwner(Thread.currentThread(), true);
		++disposeCount;
	}

	// Fills a circle around (centerX, centerY) wherever the stored depth lies behind the given depth.
	private final void blendRows(int mode, int centerY, int color, byte guard, int depth, int centerX, int radius) {
		// Negative radii are mirrored so the squared radius and the span widths stay consistent.
		if(radius < 0) {
			radius = -radius;
		}

		++pixelSpanCount;
		// Depth is shifted into the same scale as the stored values, as blitSprite also does.
		depth <<= 8;
		// Rows run from centerY - radius to centerY + radius inclusive, clamped to clipTop and
		// clipBottom.
		int startRow = -radius + centerY;
		if(startRow < this.clipTop) {
			startRow = this.clipTop;
		}

		int endRow = 1 + radius + centerY;
		if(endRow > this.clipBottom) {
			endRow = this.clipBottom;
		}

		int row = startRow;
		int radiusSq = radius * radius;
		int dx = 0;
		int dy = centerY - row;
		// Both callers pass -121 or -126, so the fill goes ahead; any value of -118 or above
		// returns without drawing.
		if(guard >= -118) {
			return;
		}

		// Incremental squared distances for the upper half: outerDist is dy*dy + dx*dx - dx and
		// innerDist is dy*dy - dy + dx*dx, kept up to date with additions instead of per-row
		// multiplies.
		int outerDist = dy * dy;
		int innerDist = outerDist - dy;
		// Upper-half rows stop at centerY, or sooner when clipBottom cuts the circle above its
		// centre.
		if(endRow < centerY) {
			centerY = endRow;
		}

		int alpha = color >>> 24;
		// Mode 0, or mode 1 with an opaque colour, falls through to the plain overwrite at the
		// end; mode 2 adds, other mode 1 cases blend, and any other mode throws.
		if(mode != 0) {
			if(mode != 1 || alpha != 255) {
				if(mode != 1) {
					if(mode != 2) {
						throw new IllegalArgumentException();
					}

					// additive blending
					while(row < centerY) {
						// dx only grows in the upper half because each row nearer the centre is at
						// least as wide. It widens until both distances pass radiusSq, and the
						// span runs from centerX + 1 - dx up to centerX + dx, exclusive.
						while(radiusSq >= innerDist || outerDist <= radiusSq) {
							outerDist += dx + dx;
							innerDist += dx++ + dx;
						}

						int left = 1 - dx + centerX;
						if(left < this.clipLeft) {
							left = this.clipLeft;
						}

						int right = dx + centerX;
						if(this.clipRight < right) {
							right = this.clipRight;
						}

						int offset = this.width * row + left;

						for(int column = left; column < right; ++column) {
							if(depth < this.pixelBuffer[offset]) {
								int background = this.pixels[offset];
								int sum = color + background;
								// Per-channel saturating add: lowSum adds red and blue apart so
								// their overflow lands in bits 24 and 8, sum - lowSum exposes
								// green's overflow in bit 16, and carry - (carry >>> 8) turns each
								// carry bit into 0xff for its channel. Example: blue 0xC0 plus
								// 0x80 is 0x140, and carry 0x100 becomes mask 0xFF.
								int lowSum = (0xff00ff & color) + (0xff00ff & background);
								int carry = (lowSum & 0x1000100) + (0x10000 & sum - lowSum);
								this.pixels[offset] = TileSlot2.combineFlags(carry - (carry >>> 8), sum - carry);
							}

							++offset;
						}

						// Moving one row toward the centre: for the old dy, outerDist loses 2 * dy
						// - 1 and innerDist loses 2 * (dy - 1), which keeps both equal to their
						// formulas.
						outerDist -= dy-- + dy;
						++row;
						innerDist -= dy + dy;
					}

					// Lower half: halfWidth starts at the full radius and only shrinks, since rows
					// narrow away from the centre. Here the span's right end is inclusive and
					// clamped to clipRight - 1.
					int halfWidth = radius;
					int rowDy = -dy;
					int base = rowDy * rowDy + radiusSq;
					int innerEdge = base - halfWidth;
					int outerEdge = base - rowDy;

					while(row < endRow) {
						while(outerEdge > radiusSq && innerEdge > radiusSq) {
							outerEdge -= halfWidth-- + halfWidth;
							innerEdge -= halfWidth + halfWidth;
						}

						int left = centerX - halfWidth;
						if(left < this.clipLeft) {
							left = this.clipLeft;
						}

						int right = halfWidth + centerX;
						if(right > this.clipRight - 1) {
							right = this.clipRight - 1;
						}

						int offset = this.width * row + left;
						++row;
						outerEdge += rowDy + rowDy;

						for(int column = left; column <= right; ++column) {
							if(this.pixelBuffer[offset] > depth) {
								int background = this.pixels[offset];
								int sum = color + background;
								int lowSum = (color & 0xff00ff) + (0xff00ff & background);
								int carry = (0x10000 & sum - lowSum) + (0x1000100 & lowSum);
								this.pixels[offset] = TileSlot2.combineFlags(sum - carry, carry - (carry >>> 8));
							}

							++offset;
						}

						innerEdge += rowDy++ + rowDy;
					}

					return;
				}

				// alpha blending
				color = (alpha << 24) + (0xff00 & alpha * (0xff00 & color) >> 8) + ((color & 0xff00ff) * alpha >> 8 & 0xff00ff);
				int inverse = 256 - alpha;

				while(row < centerY) {
					while(radiusSq >= innerDist || outerDist <= radiusSq) {
						outerDist += dx + dx;
						innerDist += dx++ + dx;
					}

					int left = -dx + (centerX + 1);
					if(left < this.clipLeft) {
						left = this.clipLeft;
					}

					int right = centerX + dx;
					if(this.clipRight < right) {
						right = this.clipRight;
					}

					int offset = left + row * this.width;

					for(int column = left; column < right; ++column) {
						if(this.pixelBuffer[offset] > depth) {
							int background = this.pixels[offset];
							this.pixels[offset] = (inverse * (0xff00ff & background) >> 8 & 0xff00ff) + (inverse * (0xff00 & background) >> 8 & 0xff00) + color;
						}

						++offset;
					}

					outerDist -= dy-- + dy;
					++row;
					innerDist -= dy + dy;
				}

				int rowDy = -dy;
				int halfWidth = radius;
				int base = rowDy * rowDy + radiusSq;
				int innerEdge = base - halfWidth;
				int outerEdge = base - rowDy;

				while(row < endRow) {
					while(outerEdge > radiusSq && innerEdge > radiusSq) {
						outerEdge -= halfWidth-- + halfWidth;
						innerEdge -= halfWidth + halfWidth;
					}

					int left = centerX - halfWidth;
					if(left < this.clipLeft) {
						left = this.clipLeft;
					}

					int right = centerX + halfWidth;
					if(right > this.clipRight - 1) {
						right = this.clipRight - 1;
					}

					int offset = row * this.width + left;

					for(int column = left; column <= right; ++column) {
						if(depth < this.pixelBuffer[offset]) {
							int background = this.pixels[offset];
							this.pixels[offset] = (inverse * (background & 0xff00ff) >> 8 & 0xff00ff) + ((0xff00b5 & (0xff00 & background) * inverse) >> 8) + color;
						}

						++offset;
					}

					outerEdge += rowDy + rowDy;
					++row;
					innerEdge += rowDy++ + rowDy;
				}

				return;
			}
		}

		// opaque fill
		while(row < centerY) {
			while(innerDist <= radiusSq || outerDist <= radiusSq) {
				outerDist += dx + dx;
				innerDist += dx++ + dx;
			}

			int left = 1 + (centerX - dx);
			if(left < this.clipLeft) {
				left = this.clipLeft;
			}

			int right = dx + centerX;
			if(this.clipRight < right) {
				right = this.clipRight;
			}

			int offset = left + this.width * row;
			++row;

			for(int column = left; column < right; ++column) {
				if(this.pixelBuffer[offset] > depth) {
					this.pixels[offset] = color;
				}

				++offset;
			}

			outerDist -= dy-- + dy;
			innerDist -= dy + dy;
		}

		int halfWidth = radius;
		// rowDy is row - centerY, the same value the blended branches get from -dy.
		int rowDy = row - centerY;
		int base = rowDy * rowDy + radiusSq;
		int innerEdge = base - halfWidth;
		int outerEdge = base - rowDy;

		while(row < endRow) {
			while(outerEdge > radiusSq && innerEdge > radiusSq) {
				outerEdge -= halfWidth-- + halfWidth;
				innerEdge -= halfWidth + halfWidth;
			}

			int left = centerX - halfWidth;
			if(this.clipLeft > left) {
				left = this.clipLeft;
			}

			int right = halfWidth + centerX;
			if(right > this.clipRight - 1) {
				right = this.clipRight - 1;
			}

			int offset = left + this.width * row;
			++row;
			outerEdge += rowDy + rowDy;

			for(int column = left; column <= right; ++column) {
				if(this.pixelBuffer[offset] > depth) {
					this.pixels[offset] = color;
				}

				++offset;
			}

			innerEdge += rowDy++ + rowDy;
		}
	}

	/**
	 * Draws a thick line from (x1, y1) to (x2, y2) as a quad split into two flat triangles on the
	 * calling thread's layer. Mode 0 is opaque, mode 1 uses the colour's alpha byte, and any other
	 * mode throws.
	 */
	final void drawBatch(int x1, int y1, int x2, int y2, int color, int thickness, int mode) {
		++lineDrawCount;
		PassState layer = ((RenderBuffers)this.submitTask(Thread.currentThread())).sampleStream;
		int deltaX = x2 - x1;
		int deltaY = -y1 + y2;
		int absX = deltaX < 0 ? -deltaX : deltaX;
		int absY = deltaY >= 0 ? deltaY : -deltaY;
		int steps = absX;
		if(absY > steps) {
			steps = absY;
		}

		// A zero-length line draws nothing, which also avoids dividing by zero.
		if(steps == 0) {
			return;
		}

		// 16.16 steps along the line: the longer axis moves one whole pixel per step.
		int stepX = (deltaX << 16) / steps;
		int stepY = (deltaY << 16) / steps;
		// The end point is pushed one step past (x2, y2) so the last pixel is covered.
		int endX = deltaX + (stepX >> 16);
		int endY = deltaY + (stepY >> 16);
		// Negating one component makes the offsets below perpendicular to the line.
		if(stepY > stepX) {
			stepY = -stepY;
		} else {
			stepX = -stepX;
		}

		// offsets perpendicular to the line, half the thickness on each side
		int offsetX1 = thickness * stepY >> 17;
		// Shifting by 17 is the 16.16 scale plus halving. Example: a horizontal line from (0,0) to
		// (10,0) with thickness 4 gives stepX -65536 after negation, both Y offsets -2 and both X
		// offsets 0, so the quad spans y -2..2 and x 0..11.
		int offsetX2 = 1 + stepY * thickness >> 17;
		int offsetY1 = thickness * stepX >> 17;
		int offsetY2 = 1 + stepX * thickness >> 17;
		// Only the start point is moved into layer space; the corner offsets and end deltas are
		// relative to it.
		x1 -= layer.getOriginX();
		y1 -= layer.getOriginY();
		int ax = x1 + offsetX1;
		int bx = x1 - offsetX2;
		int cx = x1 + endX - offsetX2;
		int dx = x1 + endX + offsetX1;
		int ay = y1 + offsetY1;
		int by = -offsetY2 + y1;
		int cy = -offsetY2 + (y1 + endY);
		int dy = offsetY1 + endY + y1;
		if(mode == 0) {
			layer.alpha = 0;
		} else {
			if(mode != 1) {
				throw new IllegalArgumentException();
			}

			layer.alpha = 255 - (color >>> 24);
		}

		// Triangles a-b-c and a-c-d share the diagonal a-c, and clipEdges is recomputed for each
		// from its own three x values.
		layer.clipEdges = ax < 0 || layer.width < ax || bx < 0 || bx > layer.width || cx < 0 || layer.width < cx;
		layer.drawFlatTriangle(ay, by, cy, ax, bx, cx, 0, 0, 0, color);
		layer.clipEdges = ax < 0 || layer.width < ax || cx < 0 || cx > layer.width || dx < 0 || layer.width < dx;
		layer.drawFlatTriangle(ay, cy, dy, ax, cx, dx, 0, 0, 0, color);
	}

	/**
	 * Draws a box of 2 * halfWidth by 2 * halfHeight centred on (x, y) from a cached texture, or a
	 * solid circle of radius halfWidth when textureId is 65535 or its definition is hidden. Zero
	 * for either half size draws nothing.
	 */
	final void drawPolygon(int x, int y, int depth, int halfWidth, int halfHeight, int extra, int textureId, int color, int blendMode, int drawMode) {
		++balanceCount;
		if(halfWidth != 0 && halfHeight != 0) {
			if(textureId != 65535 && !this.textureSource.getDefinition(-103, textureId).hidden) {
				// Same caching as drawEntity: textures are keyed by id in tileCache, and
				// lastStateId skips repeat lookups.
				if(textureId != this.lastStateId) {
					ColorTexture texture = (ColorTexture)this.tileCache.get((long)textureId, -68);
					if(texture == null) {
						int[] texturePixels = this.loadTexturePixels(textureId);
						if(texturePixels == null) {
							return;
						}

						int size = !this.isModelLoaded(textureId) ? 128 : 64;
						texture = this.createTexture(texturePixels, 0, size, size, size);
						this.tileCache.put(textureId, true, texture);
					}

					this.lastStateId = textureId;
					this.frameImage = texture;
				}

				this.blitSprite(drawMode, depth, x - halfWidth, true, blendMode, (BlendSprite)this.frameImage, halfWidth << 1, color, halfHeight << 1, -halfHeight + y);
			} else {
				this.blendRows(drawMode, y, color, (byte)-126, depth, x, halfWidth);
			}

		}
	}

	/**
	 * Copies the current clip and origin into the view bounds and into every slot's layer.
	 */
	final void updateClip() {
		// View bounds are the clip edges measured from the origin.
		this.viewTop = -this.originY + this.clipTop;
		this.viewBottom = -this.originY + this.clipBottom;
		++boundsUpdateCount;
		this.viewLeft = -this.originX + this.clipLeft;
		this.viewRight = this.clipRight - this.originX;

		for(int index = 0; index < this.activeSprites; ++index) {
			PassState layer = ((RenderBuffers)this.sprites[index]).sampleStream;
			layer.height = -this.clipTop + this.clipBottom;
			layer.width = this.clipRight + -this.clipLeft;
			// Layer origins are measured from the clip's top-left corner, matching the shifted
			// coordinates that drawPolylineStub passes in.
			layer.originY = -this.clipTop + this.originY;
			layer.originX = this.originX - this.clipLeft;
			layer.setBounds();
		}

		// rowOffsets[i] is the pixels index of clip row i's left edge. Example: width 640,
		// clipLeft 5 and clipTop 10 give rowOffsets[0] = 6405 and rowOffsets[1] = 7045.
		int offset = this.clipLeft + this.width * this.clipTop;

		for(int row = this.clipTop; row < this.clipBottom; ++row) {
			for(int index = 0; index < this.activeSprites; ++index) {
				((RenderBuffers)this.sprites[index]).sampleStream.rowOffsets[-this.clipTop + row] = offset;
			}

			offset += this.width;
		}
	}

	/**
	 * Linear search for the slot whose owner is the given object, compared by identity. It returns
	 * the first match or null; the callers here pass the current thread.
	 */
	final AppletHost submitTask(Runnable owner) {
		++slotLookupCount;

		for(int index = 0; index < this.activeSprites; ++index) {
			if(this.sprites[index].owner == owner) {
				return this.sprites[index];
			}
		}

		return null;
	}

	// Scaled, depth-tested sprite blit; drawMode picks replace, alpha or additive output, blendMode how color is applied to each texel.
	private final void blitSprite(int drawMode, int depth, int x, boolean guard, int blendMode, BlendSprite sprite, int drawWidth, int color, int drawHeight, int y) {
		++blitCount;
		// A non-positive target size draws nothing.
		if(drawWidth > 0 && drawHeight > 0) {
			depth <<= 8;
			int srcX = 0;
			int srcY = 0;
			// The full size counts the blank margins around the stored pixels, so scaling keeps
			// them in proportion. stepX and stepY are 16.16 source texels per destination pixel.
			int fullWidth = sprite.trimRight + (sprite.width + sprite.offsetX);
			int fullHeight = sprite.trimBottom + sprite.offsetY + sprite.height;
			int stepX = (fullWidth << 16) / drawWidth;
			int stepY = (fullHeight << 16) / drawHeight;
			// A left margin skips destination columns until sampling reaches stored pixels: skip
			// rounds up, and srcX keeps the fractional overshoot. Example: offsetX 4, width 24 and
			// trimRight 4 drawn 64 wide give stepX 32768 (half a texel), skip 8 and srcX 0.
			if(sprite.offsetX > 0) {
				int skip = (stepX + (sprite.offsetX << 16) - 1) / stepX;
				srcX += stepX * skip - (sprite.offsetX << 16);
				x += skip;
			}

			if(sprite.offsetY > 0) {
				int skip = (stepY + (sprite.offsetY << 16) - 1) / stepY;
				srcY += skip * stepY - (sprite.offsetY << 16);
				y += skip;
			}

			// With a trailing margin the width becomes the columns that still fall on stored
			// pixels; in the example, (32768 + 24 * 65536 - 1) / 32768 gives 48.
			if(fullWidth > sprite.width) {
				drawWidth = (stepX - srcX + (sprite.width << 16) - 1) / stepX;
			}

			if(sprite.height < fullHeight) {
				drawHeight = (stepY - srcY + (sprite.height << 16) - 1) / stepY;
			}

			// dest is computed before the top clip, which then advances it by whole rows.
			int dest = x + this.width * y;
			if(drawHeight + y > this.clipBottom) {
				drawHeight -= y + drawHeight - this.clipBottom;
			}

			// rowSkip moves dest from the end of one drawn row to the start of the next; right and
			// left clipping add the cut columns to it.
			int rowSkip = this.width - drawWidth;
			if(this.clipTop > y) {
				int clipped = this.clipTop - y;
				dest += this.width * clipped;
				srcY += clipped * stepY;
				drawHeight -= clipped;
			}

			if(x + drawWidth > this.clipRight) {
				int clipped = x + drawWidth - this.clipRight;
				rowSkip += clipped;
				drawWidth -= clipped;
			}

			// Left clipping also advances srcX by the skipped columns, so the visible part samples
			// the matching texels.
			if(this.clipLeft > x) {
				int clipped = this.clipLeft - x;
				drawWidth -= clipped;
				rowSkip += clipped;
				dest += clipped;
				srcX += clipped * stepX;
			}

			if(!guard) {
				this.drawBatch(-78, -96, 91, 120, 115, -103, -72);
			}

			// drawMode 0 replaces, 1 alpha-blends and 2 adds. Within each, blendMode 0 multiplies
			// the texel by the colour, 1 uses the texel as is, 2 mixes texel and colour by the
			// colour's alpha, and 3 adds the colour to the texel. Other values throw.
			if(drawMode != 0) {
				if(drawMode != 1) {
					if(drawMode == 2) {
						if(blendMode != 1) {
							if(blendMode == 0) {
								int rowStart = srcX;
								int red = (color & 0xff0000) >> 16;
								int green = (color & 0xff00) >> 8;
								int blue = color & 0xff;

								// Rows and columns count up from minus the size to zero, so a size
								// clipped to zero or less draws nothing.
								for(int row = -drawHeight; row < 0; ++row) {
									int srcRow = sprite.width * (srcY >> 16);
									srcY += stepY;

									for(int column = -drawWidth; column < 0; ++column) {
										if(depth < this.pixelBuffer[dest]) {
											int texel = sprite.pixels[srcRow + (srcX >> 16)];
											// In this additive path a texel of 0 is skipped as
											// transparent.
											if(texel != 0) {
												// Each channel product lands one byte up, and >>> 8
												// brings it back: colour red 0x80 times texel red
												// 0xFF gives 0x7F800000, masked to 0x7F000000, then
												// 0x7F0000.
												int tinted = (0xff00 & blue * (texel & 0xff) | ((0xff0000 & texel) * red & ~0xffffff | green * (0xff00 & texel) & 0xff0000)) >>> 8;
												int background = this.pixels[dest];
												int sum = tinted + background;
												int lowSum = (0xff00ff & background) + (0xff00ff & tinted);
												int carry = (0x10000 & sum - lowSum) + (lowSum & 0x1000100);
												this.pixels[dest] = TileSlot2.combineFlags(sum - carry, carry - (carry >>> 8));
											}
										}

										srcX += stepX;
										++dest;
									}

									srcX = rowStart;
									dest += rowSkip;
								}

								return;
							}

							if(blendMode == 3) {
								int rowStart = srcX;

								for(int row = -drawHeight; row < 0; ++row) {
									int srcRow = (srcY >> 16) * sprite.width;

									for(int column = -drawWidth; column < 0; ++column) {
										if(depth < this.pixelBuffer[dest]) {
											int texel = sprite.pixels[(srcX >> 16) + srcRow];
											int sum = texel + color;
											int lowSum = (0xff00ff & color) + (texel & 0xff00ff);
											int carry = (0x1000100 & lowSum) + (0x10000 & sum - lowSum);
											int tinted = carry - (carry >>> 8) | sum - carry;
											int background = this.pixels[dest];
											int total = background + tinted;
											int lowTotal = (0xff00ff & tinted) + (background & 0xff00ff);
											int overflow = (lowTotal & 0x1000100) + (total - lowTotal & 0x10000);
											this.pixels[dest] = TileSlot2.combineFlags(overflow - (overflow >>> 8), total - overflow);
										}

										++dest;
										srcX += stepX;
									}

									srcY += stepY;
									srcX = rowStart;
									dest += rowSkip;
								}

								return;
							}

							if(blendMode != 2) {
								throw new IllegalArgumentException();
							}

							int alpha = color >>> 24;
							int inverse = 256 - alpha;
							// The colour is premultiplied by 256 - alpha once; each texel then
							// adds alpha times itself.
							color = ((0xff00ff & color) * inverse & ~0xff00ff | 0xff0000 & inverse * (color & 0xff00)) >>> 8;
							int rowStart = srcX;

							for(int row = -drawHeight; row < 0; ++row) {
								int srcRow = (srcY >> 16) * sprite.width;
								srcY += stepY;

								for(int column = -drawWidth; column < 0; ++column) {
									if(this.pixelBuffer[dest] > depth) {
										int texel = sprite.pixels[srcRow + (srcX >> 16)];
										if(texel != 0) {
											int tinted = ((0xff0000 & alpha * (texel & 0xff00) | (texel & 0xff00ff) * alpha & ~0xff00ff) >>> 8) + color;
											int background = this.pixels[dest];
											int sum = background + tinted;
											int lowSum = (0xff00ff & tinted) + (background & 0xff00ff);
											int carry = (0x1000100 & lowSum) + (0x10000 & sum - lowSum);
											this.pixels[dest] = TileSlot2.combineFlags(sum - carry, carry - (carry >>> 8));
										}
									}

									++dest;
									srcX += stepX;
								}

								srcX = rowStart;
								dest += rowSkip;
							}

							return;
						}

						int rowStart = srcX;

						for(int row = -drawHeight; row < 0; ++row) {
							int srcRow = (srcY >> 16) * sprite.width;
							srcY += stepY;

							for(int column = -drawWidth; column < 0; ++column) {
								if(depth < this.pixelBuffer[dest]) {
									int texel = sprite.pixels[(srcX >> 16) + srcRow];
									if(texel != 0) {
										int background = this.pixels[dest];
										int sum = texel + background;
										int lowSum = (texel & 0xff00ff) + (0xff00ff & background);
										int carry = (0x10000 & sum - lowSum) + (lowSum & 0x1000100);
										this.pixels[dest] = TileSlot2.combineFlags(carry - (carry >>> 8), sum - carry);
									}
								}

								++dest;
								srcX += stepX;
							}

							dest += rowSkip;
							srcX = rowStart;
						}

						return;
					}

					throw new IllegalArgumentException();
				}

				if(blendMode != 1) {
					if(blendMode != 0) {
						if(blendMode == 3) {
							int rowStart = srcX;

							for(int row = -drawHeight; row < 0; ++row) {
								int srcRow = (srcY >> 16) * sprite.width;

								for(int column = -drawWidth; column < 0; ++column) {
									if(depth < this.pixelBuffer[dest]) {
										int texel = sprite.pixels[srcRow + (srcX >> 16)];
										int sum = color + texel;
										int lowSum = (0xff00ff & texel) + (color & 0xff00ff);
										int carry = (0x1000100 & lowSum) + (sum - lowSum & 0x10000);
										int blended = sum - carry | carry - (carry >>> 8);
										int alpha = (color >>> 24) * (blended >>> 24) >> 8;
										int inverse = 256 - alpha;
										if(alpha != 255) {
											int source = blended;
											int background = this.pixels[dest];
											blended = (0xff0000 & (source & 0xff00) * alpha + (background & 0xff00) * inverse) + (alpha * (source & 0xff00ff) + (background & 0xff00ff) * inverse & ~0xff00ff) >> 8;
										}

										this.pixels[dest] = blended;
									}

									srcX += stepX;
									++dest;
								}

								srcY += stepY;
								srcX = rowStart;
								dest += rowSkip;
							}

							return;
						}

						if(blendMode == 2) {
							int alpha = color >>> 24;
							int inverse = 256 - alpha;
							color = (0xff0000 & inverse * (0xff00 & color) | ~0xff00ff & inverse * (0xff00ff & color)) >>> 8;
							int rowStart = srcX;

							for(int row = -drawHeight; row < 0; ++row) {
								int srcRow = (srcY >> 16) * sprite.width;

								for(int column = -drawWidth; column < 0; ++column) {
									if(depth < this.pixelBuffer[dest]) {
										int texel = sprite.pixels[(srcX >> 16) + srcRow];
										int texelAlpha = texel >>> 24;
										int redBlue = ~0xff00ff & alpha * (texel & 0xff00ff);
										int texelInverse = 256 - texelAlpha;
										int tinted = ((redBlue | (texel & 0xff00) * alpha & 0xff0000) >>> 8) + color;
										int background = this.pixels[dest];
										this.pixels[dest] = ViewportUpdater.bitAnd(ViewportUpdater.bitAnd(tinted, 16711935) * texelAlpha + texelInverse * ViewportUpdater.bitAnd(16711935, background), -16711936) + ViewportUpdater.bitAnd(16711680, ViewportUpdater.bitAnd(65280, tinted) * texelAlpha + texelInverse * ViewportUpdater.bitAnd(65280, background)) >> 8;
									}

									++dest;
									srcX += stepX;
								}

								srcY += stepY;
								srcX = rowStart;
								dest += rowSkip;
							}

							return;
						}

						throw new IllegalArgumentException();
					}

					int rowStart = srcX;
					// A white tint would leave texels unchanged, so that case skips the multiply
					// and blends each texel directly.
					if((0xffffff & color) != 16777215) {
						int red = (0xff0000 & color) >> 16;
						int green = 0xff & color >> 8;
						int blue = color & 0xff;

						for(int row = -drawHeight; row < 0; ++row) {
							int srcRow = sprite.width * (srcY >> 16);
							srcY += stepY;

							for(int column = -drawWidth; column < 0; ++column) {
								if(depth < this.pixelBuffer[dest]) {
									int texel = sprite.pixels[srcRow + (srcX >> 16)];
									// Effective alpha is the texel's alpha byte scaled by the
									// colour's: 0x80 and 0xFF give 0x7F.
									int alpha = (texel >>> 24) * (color >>> 24) >> 8;
									int inverse = 256 - alpha;
									if(alpha == 255) {
										this.pixels[dest] = TileSlot2.combineFlags(blue * (texel & 0xff) & 0xff00, TileSlot2.combineFlags(0xff0000 & green * (texel & 0xff00), (0xff0000 & texel) * red & ~0xffffff)) >>> 8;
									} else {
										int tinted = ((texel & 0xff) * blue & 0xff00 | (green * (texel & 0xff00) & 0xff0000 | ~0xffffff & (0xff0000 & texel) * red)) >>> 8;
										int background = this.pixels[dest];
										this.pixels[dest] = ViewportUpdater.bitAnd(ViewportUpdater.bitAnd(tinted, 65280) * alpha + inverse * ViewportUpdater.bitAnd(background, 65280), 16711680) + ViewportUpdater.bitAnd(-16711936, inverse * ViewportUpdater.bitAnd(background, 16711935) + alpha * ViewportUpdater.bitAnd(tinted, 16711935)) >> 8;
									}
								}

								srcX += stepX;
								++dest;
							}

							dest += rowSkip;
							srcX = rowStart;
						}

						return;
					}

					for(int row = -drawHeight; row < 0; ++row) {
						int srcRow = (srcY >> 16) * sprite.width;
						srcY += stepY;

						for(int column = -drawWidth; column < 0; ++column) {
							if(this.pixelBuffer[dest] > depth) {
								int texel = sprite.pixels[srcRow + (srcX >> 16)];
								int alpha = (color >>> 24) * (texel >>> 24) >> 8;
								int inverse = 256 - alpha;
								int background = this.pixels[dest];
								this.pixels[dest] = ViewportUpdater.bitAnd(ViewportUpdater.bitAnd(65280, texel) * alpha + ViewportUpdater.bitAnd(65280, background) * inverse, 16711680) + ViewportUpdater.bitAnd(inverse * ViewportUpdater.bitAnd(background, 16711935) + alpha * ViewportUpdater.bitAnd(16711935, texel), -16711936) >> 8;
							}

							++dest;
							srcX += stepX;
						}

						dest += rowSkip;
						srcX = rowStart;
					}

					return;
				}

				int rowStart = srcX;

				for(int row = -drawHeight; row < 0; ++row) {
					int srcRow = sprite.width * (srcY >> 16);
					srcY += stepY;

					for(int column = -drawWidth; column < 0; ++column) {
						if(depth < this.pixelBuffer[dest]) {
							int texel = sprite.pixels[srcRow + (srcX >> 16)];
							// This path uses only the texel's own alpha byte; the colour is not
							// used.
							int texelAlpha = texel >>> 24;
							int inverse = 256 - texelAlpha;
							int background = this.pixels[dest];
							this.pixels[dest] = (ViewportUpdater.bitAnd(inverse * ViewportUpdater.bitAnd(16711935, background) + texelAlpha * ViewportUpdater.bitAnd(16711935, texel), -16711936) >> 8) + ViewportUpdater.bitAnd(-16711936, texelAlpha * (ViewportUpdater.bitAnd(texel, -16711936) >>> 8) + inverse * ViewportUpdater.bitAnd(background >>> 8, 16711935));
						}

						srcX += stepX;
						++dest;
					}

					srcX = rowStart;
					dest += rowSkip;
				}

				return;
			}

			if(blendMode == 1) {
				int rowStart = srcX;

				for(int row = -drawHeight; row < 0; ++row) {
					int srcRow = sprite.width * (srcY >> 16);
					srcY += stepY;

					for(int column = -drawWidth; column < 0; ++column) {
						if(this.pixelBuffer[dest] > depth) {
							// Straight copy, alpha byte included, wherever the depth test passes.
							this.pixels[dest] = sprite.pixels[srcRow + (srcX >> 16)];
						}

						srcX += stepX;
						++dest;
					}

					dest += rowSkip;
					srcX = rowStart;
				}

				return;
			}

			if(blendMode != 0) {
				if(blendMode != 3) {
					if(blendMode == 2) {
						int alpha = color >>> 24;
						int inverse = 256 - alpha;
						color = (~0xff00ff & inverse * (color & 0xff00ff) | inverse * (0xff00 & color) & 0xff0000) >>> 8;
						int rowStart = srcX;

						for(int row = -drawHeight; row < 0; ++row) {
							int srcRow = (srcY >> 16) * sprite.width;
							srcY += stepY;

							for(int column = -drawWidth; column < 0; ++column) {
								if(depth < this.pixelBuffer[dest]) {
									int texel = sprite.pixels[(srcX >> 16) + srcRow];
									this.pixels[dest] = (TileSlot2.combineFlags(0xff0000 & (0xff00 & texel) * alpha, ~0xff00ff & (texel & 0xff00ff) * alpha) >>> 8) + color;
								}

								srcX += stepX;
								++dest;
							}

							dest += rowSkip;
							srcX = rowStart;
						}

						return;
					}

					throw new IllegalArgumentException();
				}

				int rowStart = srcX;

				for(int row = -drawHeight; row < 0; ++row) {
					int srcRow = (srcY >> 16) * sprite.width;

					for(int column = -drawWidth; column < 0; ++column) {
						if(depth < this.pixelBuffer[dest]) {
							int texel = sprite.pixels[srcRow + (srcX >> 16)];
							int sum = color + texel;
							int lowSum = (0xff00ff & color) + (texel & 0xff00ff);
							int carry = (sum - lowSum & 0x10000) + (lowSum & 0x1000100);
							this.pixels[dest] = TileSlot2.combineFlags(sum - carry, carry - (carry >>> 8));
						}

						++dest;
						srcX += stepX;
					}

					srcY += stepY;
					srcX = rowStart;
					dest += rowSkip;
				}

				return;
			}

			// Opaque tint: each texel channel is scaled by the matching colour channel over 256.
			int red = 0xff & color >> 16;
			int green = (color & 0xff00) >> 8;
			int blue = 0xff & color;
			int rowStart = srcX;

			for(int row = -drawHeight; row < 0; ++row) {
				int srcRow = (srcY >> 16) * sprite.width;
				srcY += stepY;

				for(int column = -drawWidth; column < 0; ++column) {
					if(depth < this.pixelBuffer[dest]) {
						int texel = sprite.pixels[srcRow + (srcX >> 16)];
						this.pixels[dest] = TileSlot2.combineFlags(TileSlot2.combineFlags(red * (0xff0000 & texel) & ~0xffffff, green * (0xff00 & texel) & 0xff0000), 0xff00 & (texel & 0xff) * blue) >>> 8;
					}

					++dest;
					srcX += stepX;
				}

				dest += rowSkip;
				srcX = rowStart;
			}
		}
	}

	final boolean needsUpdate() {
		return false;
	}

	/**
	 * Always reports ready; only the counter changes.
	 */
	final boolean isReadyToDraw() {
		++readyCheckCount;
		return true;
	}
}
