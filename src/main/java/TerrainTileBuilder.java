/**
 * Holds six texture ids for the faces of a cube and builds the cube texture from them on demand,
 * alongside static drawing and encoding helpers. createLayer copies the ids into the shared
 * tileIndices array, checks each is ready, picks one face size, fetches all pixels at that size
 * into FractalRenderer.grid and asks the render context for a cube texture, caching the result.
 * drawCircle rasterizes a filled ring into RasterState rows, and encodeCp1252 writes a string as
 * single Windows-1252 bytes.
 */
final class TerrainTileBuilder extends ArchiveDownloader {

	static int buildCount;
	/** A region id waiting for ModelDecoder.clearState to apply, -1 for none. */
	static int instanceCount = -1;
	private int tileZ;
	private int tileW;
	private RenderContext2 worldSource;
	/**
	 * Built on the first createLayer call that finds all six faces ready, then returned unchanged.
	 */
	private CubeTexture cachedTexture;
	static int scratch[] = new int[500];
	/**
	 * Low-bit masks of 2, 3 and 4 bits.
	 */
	static int maskBits[] = { 3, 7, 15 };
	private int tileX;
	static int encodeCount;
	static int arrayCount;
	private int tileD;
	private int tileH;
	static int initCounter = 0;
	private int tileY;
	static int drawCalls;
	static int spareCounter;

	final CubeTexture createLayer(int i) {
		i = -65 / ((26 - i) / 54);
		buildCount++;
		if (cachedTexture == null) {
			Callback2 callback = worldSource.textureSource;
			// tileIndices and FractalRenderer.grid are shared statics that every call overwrites.
			LandscapeLoader.tileIndices[3] = tileW;
			LandscapeLoader.tileIndices[2] = tileZ;
			LandscapeLoader.tileIndices[1] = tileY;
			LandscapeLoader.tileIndices[5] = tileD;
			LandscapeLoader.tileIndices[0] = tileX;
			LandscapeLoader.tileIndices[4] = tileH;
			boolean useAlpha = false;
			int maxSize = 0;
			// Any face not ready returns null and leaves the cache empty, so a later call retries.
			// The size is 128 if any face is not low detail, else 64; alpha is used if any face
			// has alpha above 0.
			for (int j = 0; j < 6; j++) {
				if (!callback.isReady(LandscapeLoader.tileIndices[j], 81))
					return null;
				TextureDef entry = callback.getDefinition(-111, LandscapeLoader.tileIndices[j]);
				int size = entry.lowDetail ? 64 : 128;
				if (entry.alpha > 0)
					useAlpha = true;
				if (size > maxSize)
					maxSize = size;
			}

			for (int j = 0; j < 6; j++) {
				// Every face is requested at maxSize by maxSize, so faces of both detail levels
				// share one size.
				int pixels[] = callback.getPixels(false, 1.0F, 26409, maxSize, maxSize, LandscapeLoader.tileIndices[j]);
				FractalRenderer.grid[j] = pixels;
			}

			cachedTexture = worldSource.createCubeTexture((byte) 115, useAlpha, maxSize, FractalRenderer.grid);
		}
		return cachedTexture;
	}

	/**
	 * Draws a disc of the given radius at (centerX, centerY): pixels within thickness of the edge
	 * get ringColor and the inner disc gets fillColor. A check other than 23539 returns after only
	 * sizing the shared buffer. Rows centerY-radius to centerY+radius must exist in
	 * RasterState.rows.
	 */
	final static void drawCircle(int fillColor, int centerX, int ringColor, int centerY, int radius, int check,
			int thickness) {
		drawCalls++;
		ModelData2.ensureSharedBuffer(radius, -16236);
		int dy = 0;
		// A thickness of at least radius clamps the inner radius to 0, giving a solid ringColor
		// disc.
		int innerRadius = radius - thickness;
		if (innerRadius < 0)
			innerRadius = 0;
		int outerX = radius;
		int outerError = -radius;
		int innerX = innerRadius;
		int innerError = -innerRadius;
		int outerStep = -1;
		if (check != 23539)
			return;
		int innerStep = -1;
		// The center row is filled directly as three spans: ring, fill, ring.
		int centerRow[] = RasterState.rows[centerY];
		int innerLeft = centerX - innerRadius;
		int innerRight = centerX + innerRadius;
		AbstractPacketCodec.fillArray(innerLeft, centerX - radius, false, ringColor, centerRow);
		AbstractPacketCodec.fillArray(innerRight, innerLeft, false, fillColor, centerRow);
		AbstractPacketCodec.fillArray(centerX + radius, innerRight, false, ringColor, centerRow);
		// Midpoint walk along the outer and inner edges, filling the mirrored rows above and below the center
		while (dy < outerX) {
			outerStep += 2;
			innerStep += 2;
			innerError += innerStep;
			outerError += outerStep;
			// By the circle's symmetry, the dy stored at index innerX is the hole half-width for
			// row offset innerX, read back by the later row fills.
			if (innerError >= 0 && innerX >= 1) {
				ResourceLoader2.cachedSlots[innerX] = dy;
				innerX--;
				innerError -= innerX * 2;
			}
			dy++;
			// When the outer edge steps inward, rows at plus and minus outerX are drawn with
			// half-width dy, covering the octant the main row fill does not reach.
			if (outerError >= 0) {
				outerX--;
				outerError -= outerX * 2;
				int edgeLowerRow[] = RasterState.rows[centerY + outerX];
				int edgeUpperRow[] = RasterState.rows[centerY - outerX];
				int spanRight = centerX + dy;
				int spanLeft = centerX - dy;
				// Rows at least innerRadius from the center are all ring; nearer rows are split
				// around the hole width from cachedSlots.
				if (innerRadius <= outerX) {
					AbstractPacketCodec.fillArray(spanRight, spanLeft, false, ringColor, edgeLowerRow);
					AbstractPacketCodec.fillArray(spanRight, spanLeft, false, ringColor, edgeUpperRow);
				} else {
					int innerSpan = ResourceLoader2.cachedSlots[outerX];
					int innerSpanRight = centerX + innerSpan;
					int innerSpanLeft = centerX - innerSpan;
					AbstractPacketCodec.fillArray(innerSpanLeft, spanLeft, false, ringColor, edgeLowerRow);
					AbstractPacketCodec.fillArray(innerSpanRight, innerSpanLeft, false, fillColor, edgeLowerRow);
					AbstractPacketCodec.fillArray(spanRight, innerSpanRight, false, ringColor, edgeLowerRow);
					AbstractPacketCodec.fillArray(innerSpanLeft, spanLeft, false, ringColor, edgeUpperRow);
					AbstractPacketCodec.fillArray(innerSpanRight, innerSpanLeft, false, fillColor, edgeUpperRow);
					AbstractPacketCodec.fillArray(spanRight, innerSpanRight, false, ringColor, edgeUpperRow);
				}
			}
			// Rows at plus and minus dy use half-width outerX.
			int lowerRow[] = RasterState.rows[centerY + dy];
			int upperRow[] = RasterState.rows[centerY - dy];
			int rowRight = centerX + outerX;
			int rowLeft = centerX - outerX;
			if (dy >= innerRadius) {
				AbstractPacketCodec.fillArray(rowRight, rowLeft, false, ringColor, lowerRow);
				AbstractPacketCodec.fillArray(rowRight, rowLeft, false, ringColor, upperRow);
			} else {
				int holeSpan;
				// While the inner walk is at or beyond dy its current x is the hole half-width;
				// after that the recorded value is used.
				if (innerX >= dy)
					holeSpan = innerX;
				else
					holeSpan = ResourceLoader2.cachedSlots[dy];
				int holeRight = holeSpan + centerX;
				int holeLeft = centerX - holeSpan;
				AbstractPacketCodec.fillArray(holeLeft, rowLeft, false, ringColor, lowerRow);
				AbstractPacketCodec.fillArray(holeRight, holeLeft, false, fillColor, lowerRow);
				AbstractPacketCodec.fillArray(rowRight, holeRight, false, ringColor, lowerRow);
				AbstractPacketCodec.fillArray(holeLeft, rowLeft, false, ringColor, upperRow);
				AbstractPacketCodec.fillArray(holeRight, holeLeft, false, fillColor, upperRow);
				AbstractPacketCodec.fillArray(rowRight, holeRight, false, ringColor, upperRow);
			}
		}

	}

	/**
	 * Returns the same three statics in a new array each call; any i other than 22141 yields null.
	 */
	static final LiveState[] getDefaultMaterials(int i) {
		arrayCount++;
		if (i != 22141)
			return null;
		else
			return (new LiveState[] { CubeMapTexture2.liveState, GlTexture.resourceTag, FrameSet2.fallbackState });
	}

	/**
	 * Writes characters start to end-1 of text into dest from offset, one byte each, and returns
	 * end-start; e.g. "a€" at offset 0 writes 97 and -128 and returns 2. NUL and unmapped
	 * characters become 63, '?'. A check other than -22 returns 18 after the bytes are written.
	 */
	static final int encodeCp1252(byte dest[], int end, int start, String text, byte check, int offset) {
		encodeCount++;
		int count = end - start;
		for (int n = 0; n < count; n++) {
			char ch = text.charAt(start + n);
			// Latin-1 characters are copied, others take their Windows-1252 code or '?'
			if (ch > 0 && ch < '\u0080' || ch >= '\u00a0' && ch <= '\u00ff')
				dest[offset + n] = (byte) ch;
			else if (ch == '\u20ac')
				dest[offset + n] = -128;
			else if (ch == '\u201a')
				dest[offset + n] = -126;
			else if (ch == '\u0192')
				dest[offset + n] = -125;
			else if (ch == '\u201e')
				dest[offset + n] = -124;
			else if (ch == '\u2026')
				dest[offset + n] = -123;
			else if (ch == '\u2020')
				dest[offset + n] = -122;
			else if (ch == '\u2021')
				dest[offset + n] = -121;
			else if (ch == '\u02c6')
				dest[offset + n] = -120;
			else if (ch == '\u2030')
				dest[offset + n] = -119;
			else if (ch == '\u0160')
				dest[offset + n] = -118;
			else if (ch == '\u2039')
				dest[offset + n] = -117;
			else if (ch == '\u0152')
				dest[offset + n] = -116;
			else if (ch == '\u017d')
				dest[offset + n] = -114;
			else if (ch == '\u2018')
				dest[offset + n] = -111;
			else if (ch == '\u2019')
				dest[offset + n] = -110;
			else if (ch == '\u201c')
				dest[offset + n] = -109;
			else if (ch == '\u201d')
				dest[offset + n] = -108;
			else if (ch == '\u2022')
				dest[offset + n] = -107;
			else if (ch == '\u2013')
				dest[offset + n] = -106;
			else if (ch == '\u2014')
				dest[offset + n] = -105;
			else if (ch == '\u02dc')
				dest[offset + n] = -104;
			else if (ch == '\u2122')
				dest[offset + n] = -103;
			else if (ch == '\u0161')
				dest[offset + n] = -102;
			else if (ch == '\u203a')
				dest[offset + n] = -101;
			else if (ch == '\u0153')
				dest[offset + n] = -100;
			else if (ch == '\u017e')
				dest[offset + n] = -98;
			else if (ch == '\u0178')
				dest[offset + n] = -97;
			else
				dest[offset + n] = 63;
		}
		if (check != -22)
			return 18;
		return count;
	}

	/**
	 * Drops maskBits and scratch, so later uses see null.
	 */
	public static void releaseStatics(int i) {
		maskBits = null;
		if (i != 17429)
			encodeCp1252(null, -95, -96, null, (byte) 64, -42);
		scratch = null;
	}

	/**
	 * The six arguments are face texture ids stored for createLayer, which puts x, y, z, w, h and
	 * d into face slots 0 to 5.
	 */
	TerrainTileBuilder(RenderContext2 rendercontext, int x, int y, int z, int w, int h, int d) {
		tileY = y;
		tileD = d;
		tileH = h;
		tileZ = z;
		tileW = w;
		tileX = x;
		worldSource = rendercontext;
	}
}
