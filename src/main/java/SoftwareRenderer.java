/*
 * Software drawing backend. Model lists are merged into one TriangleRenderer and drawn, while
 * lines and triangles go into a per-thread RenderBuffers whose PassState holds clip size, origin
 * and row offsets. A thread claims a buffer with startSprite and releases it with setQuality, and
 * submitTask finds the buffer by owner. Textures are cached in tileCache by id, and lastStateId
 * with frameImage skips the lookup when the same texture is drawn twice in a row. drawCanvas and
 * attachCanvas bind the pixel target to a panel kept in componentCache.
 */
import java.awt.Canvas;

final class SoftwareRenderer extends SoftwareRenderer2 {
	/**
	 * Non-null models are cast to TriangleRenderer and null slots stay null in the array passed to
	 * combine. Only the first boundary, if any, is used, and no clip region is passed.
	 */
	final void renderScene(SceneRenderer[] models, Canvas4 canvas, CapsuleRegion[] boundaries, int startAngle) {
		TriangleRenderer[] surfaces = new TriangleRenderer[models.length];
		for (int i = 0; i < models.length; i++) {
			if (models[i] != null) {
				surfaces[i] = (TriangleRenderer)models[i];
			}
		}
		TriangleRenderer merged = TriangleRenderer.combine(this, surfaces);
		CapsuleRegion bounds = boundaries != null ? boundaries[0] : null;
		merged.renderWithList(canvas, bounds, null, startAngle);
	}

	/**
	 * Same steps as renderScene, but context is forwarded as the clip region.
	 */
	final void renderBatch(SceneRenderer[] models, ClipRegion context, Canvas4 canvas, CapsuleRegion[] boundaries, int startAngle) {
		TriangleRenderer[] surfaces = new TriangleRenderer[models.length];
		for (int i = 0; i < models.length; i++) {
			if (models[i] != null) {
				surfaces[i] = (TriangleRenderer)models[i];
			}
		}
		TriangleRenderer merged = TriangleRenderer.combine(this, surfaces);
		CapsuleRegion bounds = boundaries != null ? boundaries[0] : null;
		merged.renderWithList(canvas, bounds, context, startAngle);
	}

	/**
	 * Replaces every buffer with samples fresh RenderBuffers, so any thread ownership held before
	 * is lost.
	 */
	final void setSmoothing(int samples) {
		activeSprites = samples;
		sprites = new RenderBuffers[activeSprites];
		for (int i = 0; i < activeSprites; i++) {
			sprites[i] = new RenderBuffers(this);
		}
	}

	final void startSprite(int index) {
		sprites[index].setOwner(Thread.currentThread(), true);
	}

	/**
	 * Draws a textured quad centred on screenX, screenY; half sizes 8 and 4 give a 16x8 quad from
	 * (screenX-8, screenY-4). A zero half size draws nothing, and texture id 65535 or a hidden
	 * definition draws a circle instead.
	 */
	final void drawPolygon(int screenX, int screenY, int depth, int halfWidth, int halfHeight, int roll, int textureId, int opacity, int rgb, int renderMode) {
		if (halfWidth == 0 || halfHeight == 0) return;
		if (textureId == 65535 || this.textureSource.getDefinition(-106, textureId).hidden) {
			drawCircle(screenX, screenY, halfWidth, opacity, renderMode);
			return;
		}
		if (lastStateId != textureId) {
			ColorTexture texture = (ColorTexture)tileCache.get((long)textureId, -32);
			// On a cache miss a square texture is built, 64 pixels when isModelLoaded is true and
			// 128 otherwise. If no pixels load, nothing is drawn and lastStateId keeps its old
			// value.
			if (texture == null) {
				int[] pixels = loadTexturePixels(textureId);
				if (pixels == null) return;
				int textureSize = isModelLoaded(textureId) ? 64 : 128;
				texture = createTexture(pixels, 0, textureSize, textureSize, textureSize);
				tileCache.put(textureId, true, texture);
			}
			lastStateId = textureId;
			frameImage = texture;
		}
		frameImage.drawTexture(screenX - halfWidth, screenY - halfHeight, halfWidth << 1, halfHeight << 1, rgb, opacity, renderMode);
	}

	/**
	 * rotation arrives as the radius and is then doubled, so rotation + 1 is the side: radius 4
	 * covers screenX-4 to screenX+4, 9 pixels. Texture -1 draws a circle with entity.count as
	 * opacity.
	 */
	final void drawEntity(ZoomLevels entity, int screenX, int screenY, int depth, int rotation) {
		int textureId = entity.delta;
		int radius = rotation;
		rotation <<= 1;
		if (textureId == -1) {
			drawCircle(screenX, screenY, radius, entity.count, 1);
		} else {
			if (lastStateId != textureId) {
				ColorTexture texture = (ColorTexture)tileCache.get((long)textureId, -94);
				if (texture == null) {
					int[] pixels = loadTexturePixels(textureId);
					if (pixels == null) return;
					int textureSize = isModelLoaded(textureId) ? 64 : 128;
					texture = createTexture(pixels, 0, textureSize, textureSize, textureSize);
					tileCache.put(textureId, true, texture);
				}
				lastStateId = textureId;
				frameImage = texture;
			}
			frameImage.drawTexture(screenX - radius, screenY - radius, rotation + 1, rotation + 1, 0, entity.count, 1);
		}
	}

	/**
	 * Draws a line of thickness size as two triangles sharing a diagonal. steps is the longer axis
	 * length, and xStep and yStep are 16.16 fixed-point moves per step; the end is pushed one step
	 * further. For (0,0) to (10,5) at size 4: steps is 10, xStep 65536, yStep 32768, end offsets
	 * 11 and 5, perpendicular (32768, -65536), x offsets 1 and y offsets -2. Equal endpoints draw
	 * nothing.
	 */
	final void drawBatch(int x1, int y1, int x2, int y2, int rgb, int size, int renderMode) {
		PassState buffer = ((RenderBuffers)submitTask(Thread.currentThread())).sampleStream;
		int dx = x2 - x1;
		int dy = y2 - y1;
		
		int absDx = dx >= 0 ? dx : -dx;
		int absDy = dy >= 0 ? dy : -dy;
		int steps = absDx >= absDy ? absDx : absDy;
		if (steps == 0) return;
		
		int xStep = (dx << 16) / steps;
		int yStep = (dy << 16) / steps;
		
		int endXOffset = dx + (xStep >> 16);
		int endYOffset = dy + (yStep >> 16);
		
		// Perpendicular of the line direction, used to widen it by half the size on each side
		int xPerp, yPerp;
		if (yStep > xStep) {
			yPerp = xStep;
			xPerp = -yStep;
		} else {
			yPerp = -xStep;
			xPerp = yStep;
		}
		
		// Shifting by 17 drops the 16 fixed-point bits and halves, so each side of the line gets
		// half of size.
		int perpX1 = size * xPerp >> 17;
		int perpX2 = size * xPerp + 1 >> 17;
		int perpY1 = size * yPerp >> 17;
		int perpY2 = size * yPerp + 1 >> 17;
		
		int x = x1 - buffer.getOriginX();
		int y = y1 - buffer.getOriginY();
		
		// Corners of the widened line
		int qx1 = x + perpX1;
		int qy1 = x - perpX2;
		int qz1 = x + endXOffset - perpX2;
		int qa1 = x + endXOffset + perpX1;
		
		// These are the y values of the same four corners, so fillTriangle below takes the three y
		// values before the three x values.
		int qx2 = y + perpY1;
		int qy2 = y - perpY2;
		int qz2 = y + endYOffset - perpY2;
		int qa2 = y + endYOffset + perpY1;
		
		// Any mode other than 0 or 1 throws IllegalArgumentException before a pixel is written;
		// mode 1 takes its alpha from 255 minus the colour's top byte.
		if (renderMode == 0) {
			buffer.alpha = 0;
		} else if (renderMode == 1) {
			buffer.alpha = 255 - (rgb >>> 24);
		} else {
			throw new IllegalArgumentException();
		}
		// First triangle
		buffer.clipped = qx1 < 0 || qx1 > buffer.width ||
				qy1 < 0 || qy1 > buffer.width ||
				qz1 < 0 || qz1 > buffer.width;
		// The clipped flag is computed from x values alone, set when any lies outside 0..width.
		buffer.fillTriangle(qx2, qy2, qz2, qx1, qy1, qz1, rgb);

		// Second triangle
		buffer.clipped = qx1 < 0 || qx1 > buffer.width ||
				qz1 < 0 || qz1 > buffer.width ||
				qa1 < 0 || qa1 > buffer.width;
		buffer.fillTriangle(qx2, qz2, qa2, qx1, qz1, qa1, rgb);
	}

	/**
	 * Acts only for a canvas already in componentCache, keyed by hashCode: its panel is unlinked
	 * and replaced by one from ParticleEmitter.createRenderer. If that canvas is current and no
	 * cachedImage is set, pixels and size come from the new panel and the buffers are refreshed.
	 */
	final void attachCanvas(Canvas canvas) {
		OverlayPanel overlay = (OverlayPanel)componentCache.get(62, canvas.hashCode());
		if (overlay == null) return;
		overlay.unlink(30604);
		OverlayPanel created = ParticleEmitter.createRenderer(canvas, true);
		componentCache.put(canvas.hashCode(), 4, created);
		if (this.canvas == canvas && cachedImage == null) {
			this.painter = created;
			pixels = painter.widthCache;
			width = painter.layoutHeight;
			height = painter.layoutWidth;
			updateSprites();
		}
	}

	/**
	 * An unregistered canvas leaves all state as it was. null unbinds and, without a cachedImage,
	 * shrinks the target to 1x1 with no pixels; with a cachedImage set, only canvas and painter
	 * change.
	 */
	final void drawCanvas(Canvas canvas) {
		if (canvas != null) {
			OverlayPanel overlay = (OverlayPanel)componentCache.get(95, canvas.hashCode());
			if (overlay == null) return;
			this.canvas = canvas;
			this.painter = overlay;
			if (cachedImage == null) {
				pixels = painter.widthCache;
				width = painter.layoutHeight;
				height = painter.layoutWidth;
				updateSprites();
			}
		} else {
			this.canvas = null;
			this.painter = null;
			if (cachedImage == null) {
				pixels = null;
				height = width = 1;
				updateSprites();
			}
		}
	}

	/**
	 * The view bounds are the clip relative to the origin, while each buffer gets the origin
	 * relative to the clip plus the clip size. rowOffsets[r] is the pixel index of the clip's left
	 * edge on row clipTop + r: width 640, clipTop 10 and clipLeft 20 give 6420, then 7060.
	 */
	final void updateClip() {
		viewLeft = clipLeft - originX;
		viewRight = clipRight - originX;
		viewTop = clipTop - originY;
		viewBottom = clipBottom - originY;
		for (int i = 0; i < activeSprites; i++) {
			PassState buffer = ((RenderBuffers)sprites[i]).sampleStream;
			buffer.originX = originX - clipLeft;
			buffer.originY = originY - clipTop;
			buffer.width = clipRight - clipLeft;
			buffer.height = clipBottom - clipTop;
			buffer.setBounds();
		}
		int offset = clipTop * width + clipLeft;
		for (int y = clipTop; y < clipBottom; y++) {
			for (int i = 0; i < activeSprites; i++) {
				PassState buffer = ((RenderBuffers)sprites[i]).sampleStream;
				buffer.rowOffsets[y - clipTop] = offset;
			}
			offset += width;
		}
	}

	/**
	 * Fills one triangle in view coordinates; renderMode 2 blends additively with alpha 128.
	 * active is false only while filling, and clipped is forced true whatever the positions.
	 */
	final void drawPolylineStub(int x1, int y1, int x2, int y2, int x3, int y3, int rgb, int t1, int t2, int renderMode) {
		PassState buffer = ((RenderBuffers)submitTask(Thread.currentThread())).sampleStream;
		buffer.active = false;
		buffer.clipped = true;
		x1 -= viewLeft;
		y1 -= viewTop;
		x2 -= viewLeft;
		y2 -= viewTop;
		x3 -= viewLeft;
		y3 -= viewTop;
		int alpha = (rgb & 0xFF000000) >>> 24;
		if (renderMode == 0) {
			buffer.alpha = 0;
			buffer.additive = false;
		} else if (renderMode == 1) {
			buffer.alpha = 255 - alpha;
			buffer.additive = false;
		} else if (renderMode == 2) {
			buffer.alpha = 128;
			buffer.additive = true;
		} else {
			throw new IllegalArgumentException();
		}
		buffer.fillTriangle(y1, y2, y3, x1, x2, x3, rgb, t1, t2);
		buffer.active = true;
	}

	final boolean needsUpdate() {
		return false;
	}

	final TileGrid2 createTileGrid(int capacity, int extent, int[][] bitmaps, int[][] directions, int opacity, int maxVertexes, int maxPolys) {
		return new ModelRenderer(this, maxVertexes, maxPolys, capacity, extent, bitmaps, directions, opacity);
	}

	final void setQuality(int surface) {
		sprites[surface].setOwner(null, true);
	}

	final void onVisibilityChanged(boolean active) {
	}

	/**
	 * Compares owner by identity, so draw calls pass Thread.currentThread(); the result is null
	 * when no buffer is owned by task.
	 */
	final AppletHost submitTask(Runnable task) {
		for (int i = 0; i < activeSprites; i++) {
			if (sprites[i].owner == task) {
				return sprites[i];
			}
		}
		return null;
	}

	final SceneRenderer createSurface(ModelData2 modelData, int maxVertexes, int maxPolys, int texCount, int transparentTex) {
		return new TriangleRenderer(this, modelData, maxVertexes, texCount, transparentTex, maxPolys);
	}

	SoftwareRenderer(Canvas canvas, Callback2 resources) {
		super(canvas, resources);
	}
}
