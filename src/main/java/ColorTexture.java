/**
 * A sprite made by the toolkit (Canvas3.createTexture/createBitmap/copyRegion). The sprite is
 * width by height pixels inside a cell padded by originX/originY before it and by
 * extraWidth/extraHeight after it (setOffsets). The abstract methods carry the names that the
 * toolkits' sprites implement; the final ones are the forms that callers use.
 */
abstract class ColorTexture {
	abstract void setOffsets(int originX, int originY, int extraWidth, int extraHeight);

	// The sprite's own width and height.
	abstract int getTileWidth();

	abstract int getTileSize();

	// The cell's width and height, padding included.
	abstract int getTotalWidth();

	abstract int getViewWidth();

	// Reads one channel of the screen at (x, y) into the sprite's alpha.
	abstract void updateLayer(int x, int y, int channel);

	// Copies a width by height block of the screen at (srcX, srcY) into the sprite at (x, y).
	abstract void drawShaded(int x, int y, int width, int height, int srcX, int srcY);

	// Draws the cell stretched to width by height. alpha picks the texel colour, blend the write.
	abstract void drawSprite(int x, int y, int width, int height, int alpha, int color, int blend);

	// Fills width by height with copies of the sprite.
	abstract void drawTiled(int x, int y, int width, int height, int alpha, int color, int blend);

	abstract void drawSpriteSimple(int x, int y, int alpha, int color, int blend);

	// Draws at its own size, only inside the mask placed at (maskX, maskY).
	abstract void drawModel(int x, int y, ClipShape mask, int maskX, int maskY);

	// Maps the cell onto the parallelogram with corners (x1, y1), (x2, y2) and (x3, y3).
	abstract void drawRotated(float x1, float y1, float x2, float y2, float x3, float y3, ClipShape mask, int maskX, int maskY);

	abstract void drawScaled(float x1, float y1, float x2, float y2, float x3, float y3, int alpha, int color, int blend);

	final void drawTexture(int x, int y, int width, int height, int alpha, int color, int blend) {
		this.drawSprite(x, y, width, height, alpha, color, blend);
	}

	// The sizes that callers lay out with are the cell's.
	final int getWidth() {
		return this.getTotalWidth();
	}

	final int getHeight() {
		return this.getViewWidth();
	}

	final int getSize() {
		return this.getViewWidth();
	}

	// Stretched to width by height, plain colours blended by their alpha.
	final void draw(int x, int y, int width, int height) {
		this.drawSprite(x, y, width, height, 1, -1, 1);
	}

	// WidgetRenderer's name for the stretched draw.
	final void drawScaled(int x, int y, int width, int height) {
		this.draw(x, y, width, height);
	}

	final void drawTinted(int x, int y, int width, int height, int alpha, int color, int blend) {
		this.drawSprite(x, y, width, height, alpha, color, blend);
	}

	// At its own size, plain colours blended by their alpha.
	final void draw(int x, int y) {
		this.drawSpriteSimple(x, y, 1, -1, 1);
	}

	final void drawRegion(int x, int y, int width, int height, int srcX, int srcY) {
		this.drawShaded(x, y, width, height, srcX, srcY);
	}

	final void drawArea(int x, int y, int width, int height) {
		this.drawTiled(x, y, width, height, 1, -1, 1);
	}

	final void drawClipped(int x, int y, ClipShape mask, int maskX, int maskY) {
		this.drawModel(x, y, mask, maskX, maskY);
	}

	/**
	 * Draws the sprite turned by angle (65536 a full turn, clockwise on screen) and scaled by
	 * scale / 4096 about its centre, which lands on (centerX, centerY).
	 */
	final void drawRotated(float centerX, float centerY, int scale, int angle) {
		double radians = angle * Math.PI / 32768.0;
		float cos = (float) (Math.cos(radians) * scale / 4096.0);
		float sin = (float) (Math.sin(radians) * scale / 4096.0);
		float halfWidth = this.getWidth() / 2.0F;
		float halfHeight = this.getHeight() / 2.0F;
		this.drawScaled(centerX - halfWidth * cos + halfHeight * sin, centerY - halfWidth * sin - halfHeight * cos,
				centerX + halfWidth * cos + halfHeight * sin, centerY + halfWidth * sin - halfHeight * cos,
				centerX - halfWidth * cos - halfHeight * sin, centerY - halfWidth * sin + halfHeight * cos, 1, -1, 1);
	}

	/**
	 * Draws the minimap image so that its pixel (mapX, mapY) lands on (centerX, centerY), scaled by
	 * zoom / 4096 and turned back by angle (65536 a full turn), inside the mask at (maskX, maskY).
	 */
	final void drawMap(float centerX, float centerY, int mapX, int mapY, int zoom, int angle, ClipShape mask, int maskX, int maskY) {
		double radians = angle * Math.PI / 32768.0;
		float cos = (float) (Math.cos(radians) * zoom / 4096.0);
		float sin = (float) (Math.sin(radians) * zoom / 4096.0);
		float left = -mapX;
		float top = -mapY;
		float right = this.getWidth() - mapX;
		float bottom = this.getHeight() - mapY;
		this.drawRotated(centerX + left * cos + top * sin, centerY - left * sin + top * cos,
				centerX + right * cos + top * sin, centerY - right * sin + top * cos,
				centerX + left * cos + bottom * sin, centerY - left * sin + bottom * cos, mask, maskX, maskY);
	}

	/**
	 * Draws the sprite turned back by angle (65536 a full turn) and scaled by zoom / 4096 about its
	 * own centre, which lands on (centerX, centerY), inside the mask at (maskX, maskY): the
	 * minimap's compass (AppearanceSpec.drawSprite).
	 */
	final void drawRotated(float centerX, float centerY, int zoom, int angle, ClipShape mask, int maskX, int maskY) {
		this.drawMap(centerX, centerY, this.getWidth() / 2, this.getHeight() / 2, zoom, angle, mask, maskX, maskY);
	}
}
