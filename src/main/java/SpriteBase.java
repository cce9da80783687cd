/**
 * The pure-Java toolkit's sprite: width by height stored pixels placed offsetX/offsetY into a cell
 * that trimRight/trimBottom pad after them. The transformed draws set the shared stepping state
 * below and hand on to the subclass's drawAffine or drawAffineClipped, which walk it.
 */
abstract class SpriteBase extends ColorTexture {
	SoftwareRenderer2 renderer;
	int width;
	int height;
	int offsetX;
	int offsetY;
	int trimRight;
	int trimBottom;

	// Rows still to draw and pixels per row, both as negative counts that run up to 0.
	static int rowCount;
	static int spanCount;
	// Screen index of the first pixel of the current row, and the step to the next row.
	static int destIndex;
	static int rowStride;
	// Texture coordinates (20.12 fixed point) at the row start, their steps per pixel and per
	// row, and what is added to a row start before trimming where a step is not zero.
	static int texU;
	static int texV;
	static int stepU;
	static int stepV;
	static int rowStepU;
	static int rowStepV;
	static int biasU;
	static int biasV;
	// The colour of the draw and what the colour operations derive from it.
	static int blendColor;
	static int tintRed;
	static int tintGreen;
	static int tintBlue;
	static int blendAlpha;
	static int invAlpha;
	static int blendPremultiplied;

	SpriteBase(SoftwareRenderer2 renderer, int width, int height) {
		this.renderer = renderer;
		this.width = width;
		this.height = height;
	}

	abstract void drawAffine(int colourOp, int blend);

	abstract void drawAffineClipped(int[] rowOffsets, int[] rowWidths, int originX, int rowOffset);

	final void setOffsets(int originX, int originY, int extraWidth, int extraHeight) {
		this.offsetX = originX;
		this.offsetY = originY;
		this.trimRight = extraWidth;
		this.trimBottom = extraHeight;
	}

	final int getTileWidth() {
		return this.width;
	}

	final int getTileSize() {
		return this.height;
	}

	final int getTotalWidth() {
		return this.offsetX + this.width + this.trimRight;
	}

	final int getViewWidth() {
		return this.offsetY + this.height + this.trimBottom;
	}

	final void drawTiled(int x, int y, int areaWidth, int areaHeight, int alpha, int color, int blend) {
		int cellWidth = this.getTotalWidth();
		int cellHeight = this.getViewWidth();
		if (cellWidth <= 0 || cellHeight <= 0) {
			return;
		}
		int[] clip = new int[4];
		this.renderer.getClipRect(clip);
		this.renderer.setClip(Math.max(x, clip[0]), Math.max(y, clip[1]), Math.min(x + areaWidth, clip[2]), Math.min(y + areaHeight, clip[3]));
		for (int tileY = y; tileY < y + areaHeight; tileY += cellHeight) {
			for (int tileX = x; tileX < x + areaWidth; tileX += cellWidth) {
				this.drawSpriteSimple(tileX, tileY, alpha, color, blend);
			}
		}
		this.renderer.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	final void drawScaled(float x1, float y1, float x2, float y2, float x3, float y3, int alpha, int color, int blend) {
		if (this.renderer.isDisposed()) {
			throw new IllegalStateException();
		}
		if (this.setupAffine(x1, y1, x2, y2, x3, y3)) {
			blendColor = color;
			tintRed = color >> 16 & 0xff;
			tintGreen = color >> 8 & 0xff;
			tintBlue = color & 0xff;
			blendAlpha = color >>> 24;
			invAlpha = 256 - blendAlpha;
			// The colour pre-scaled by 256 - alpha, as the fade operation adds it.
			blendPremultiplied = ((color & 0xff00ff) * invAlpha & ~0xff00ff | (color & 0xff00) * invAlpha & 0xff0000) >>> 8;
			this.drawAffine(alpha, blend);
		}
	}

	final void drawRotated(float x1, float y1, float x2, float y2, float x3, float y3, ClipShape mask, int maskX, int maskY) {
		if (this.renderer.isDisposed()) {
			throw new IllegalStateException();
		}
		if (this.setupAffine(x1, y1, x2, y2, x3, y3)) {
			ClipRows rows = (ClipRows) mask;
			// Mask row r lies on screen row maskY + r, and its offsets count from maskX; the walk
			// counts rows up from rowCount and columns from destIndex.
			int left = destIndex % rowStride;
			int top = destIndex / rowStride;
			this.drawAffineClipped(rows.rowOffsets, rows.rowWidths, left - maskX, top - rowCount - maskY);
		}
	}

	/**
	 * Maps the cell onto the parallelogram whose corner (x1, y1) takes the cell's top-left, (x2,
	 * y2) its top-right and (x3, y3) its bottom-left, and sets the stepping state for the part of
	 * its bounding box inside the clip. False when nothing is left to draw.
	 */
	private final boolean setupAffine(float x1, float y1, float x2, float y2, float x3, float y3) {
		float edgeUX = x2 - x1;
		float edgeUY = y2 - y1;
		float edgeVX = x3 - x1;
		float edgeVY = y3 - y1;
		float det = edgeUX * edgeVY - edgeVX * edgeUY;
		if (det == 0.0F) {
			return false;
		}
		float x4 = x2 + edgeVX;
		float y4 = y2 + edgeVY;
		int left = (int) Math.floor(Math.min(Math.min(x1, x2), Math.min(x3, x4)));
		int right = (int) Math.ceil(Math.max(Math.max(x1, x2), Math.max(x3, x4)));
		int top = (int) Math.floor(Math.min(Math.min(y1, y2), Math.min(y3, y4)));
		int bottom = (int) Math.ceil(Math.max(Math.max(y1, y2), Math.max(y3, y4)));
		if (left < this.renderer.clipLeft) {
			left = this.renderer.clipLeft;
		}
		if (right > this.renderer.clipRight) {
			right = this.renderer.clipRight;
		}
		if (top < this.renderer.clipTop) {
			top = this.renderer.clipTop;
		}
		if (bottom > this.renderer.clipBottom) {
			bottom = this.renderer.clipBottom;
		}
		if (left >= right || top >= bottom) {
			return false;
		}
		// Cell pixels per screen pixel along x and y, in 20.12 fixed point.
		float scaleU = this.getTotalWidth() * 4096.0F / det;
		float scaleV = this.getViewWidth() * 4096.0F / det;
		stepU = (int) (edgeVY * scaleU);
		rowStepU = (int) (-edgeVX * scaleU);
		stepV = (int) (-edgeUY * scaleV);
		rowStepV = (int) (edgeUX * scaleV);
		// Pixels are sampled at their centres; the stored pixels start offsetX/offsetY into the
		// cell.
		float dx = left + 0.5F - x1;
		float dy = top + 0.5F - y1;
		texU = (int) ((dx * edgeVY - dy * edgeVX) * scaleU) - (this.offsetX << 12);
		texV = (int) ((dy * edgeUX - dx * edgeUY) * scaleV) - (this.offsetY << 12);
		biasU = 0;
		biasV = 0;
		rowStride = this.renderer.width;
		destIndex = left + top * rowStride;
		rowCount = top - bottom;
		spanCount = left - right;
		return true;
	}
}
