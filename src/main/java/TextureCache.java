final class TextureCache {
	/** Texture colours under the scene lighting; null until rebuilt (5424). */
	static int[] colours;
	private LruCache cache;
	private Callback2 archive;
	static short[] colorTable;
	private RenderContext texLoader;
	static short[] shapeOffsets = { 18, 11, 9, 25, 15, 21, 10, 30 };
	static int blendCount;
	static int drawCount;
	static int fillCount;
	static int maxSize;
	static int[][] colorGrid;

	/**
	 * colorGrid is always cleared. The other tables are cleared only when arg0 is at least 124.
	 */
	public static void clearTables(int arg0) {
		colorGrid = null;
		if (arg0 < 124) {
			return;
		}
		colorTable = null;
		bufferPool = null;
		shapeOffsets = null;
		sharedModel = null;
	}
	static final void blendPixels(int arg0, int width, byte[] arg2,
			byte[] dest, int height, int xOff, int arg6, int arg7,
			int zOff) {
		fillCount++;
		// The shift count 123338242 mod 32 is 2, so this is the number of whole 4-byte blocks per
		// row, negated to count up to 0. width & 3 handles the rest; width 10 gives 2 blocks and 2
		// single bytes.
		int blocks = -(width >> 123338242);
		// clearTables(18) only nulls colorGrid, since 18 is below 124.
		if (arg0 != 18) {
			clearTables(18);
		}
		width = -(width & 3);
		for (int y = -height; y < 0; y++) {
			for (int x = blocks; x < 0; x++) {
				// Each destination byte has the source byte subtracted, wrapping as a byte.
				dest[zOff++] += -arg2[arg7++];
				dest[zOff++] += -arg2[arg7++];
				dest[zOff++] += -arg2[arg7++];
				dest[zOff++] += -arg2[arg7++];
			}
			for (int x = width; x < 0; x++) {
				dest[zOff++] += -arg2[arg7++];
			}
			// xOff and arg6 are the extra strides added after each row of dest and source.
			zOff += xOff;
			arg7 += arg6;
		}
	}

	static int clearCount;
	static IntCache bufferPool;

	final void clearCache(byte arg0) {
		if (arg0 != 102) {
			return;
		}
		cache.clear(false);
		clearCount++;
	}

	/**
	 * A cache hit returns first. An id the archive lacks yields null and nothing is cached.
	 */
	final GlTexture2 getTexture(int id, int mode) {
		getCount++;
		Object obj = cache.get((long) id, -67);
		if (obj != null) {
			return (GlTexture2) obj;
		}
		if (!archive.isReady(id, 82)) {
			return null;
		}
		// Any mode other than 6602 prunes the cache and clears colorGrid before loading.
		if (mode != 6602) {
			flushPool(-39);
		}
		GlTexture2 tex;
		TextureDef def = archive.getDefinition(-127, id);
		// Small textures are always 64x64. Others use the context's square size.
		int size = def.lowDetail ? 64
				: texLoader.textureSize;
		// Float data is used only when the definition asks for it and the context supports float
		// textures.
		if (def.floatPixels && texLoader.supportsFloatTextures()) {
			float[] data = archive.getFloatPixels(id, 8171, size, size, false, 0.7F);
			tex = new GlTexture2(texLoader, 3553, 34842, size, size,
					def.mipmapLevels != 0, data, 6408);
			tex.setWrap(mode - 6691, def.wrapX, def.wrapY);
		} else {
			int[] pixels;
			if (def.hasAlpha) {
				pixels = archive
						.getAlphaPixels(true, size, 0.7F, size, id, false);
			} else {
				pixels = archive.getPixels(true, 0.7F, mode ^ 0x7ee3,
						size, size, id);
			}
			tex = new GlTexture2(texLoader, 3553, 6408, size, size,
					def.mipmapLevels != 0, pixels, false);
			tex.setWrap(mode - 6691, def.wrapX, def.wrapY);
		}
		cache.put(id, true, tex);
		return tex;
	}

	TextureCache(RenderContext ctx, Callback2 loader) {
		cache = new LruCache(256);
		archive = loader;
		texLoader = ctx;
	}
	static int getCount;
	static GroupCache sharedModel;
	final void flushPool(int arg0) {
		flushCount++;
		cache.prune(5, 14583);
		// The prune always runs. colorGrid is dropped only for arg0 below 115.
		if (arg0 < 115) {
			colorGrid = null;
		}
	}

	static int flushCount;

	static {
		maxSize = 1403;
		bufferPool = new IntCache(110, -1);
		colorTable = new short[] { 960, 957, -21568, -21571, 22464 };
	}

	/**
	 * Called once the old scene's caches are collected, before a region is built
	 * (StaticElementLoader.loadStatics). The first commit shows only this call, so what it does is
	 * not recovered; it does nothing. No job needs it: it is handed only a check value, the lit
	 * texture colours (colours) are dropped by LightingReset.restore later in the same load, and
	 * the region is built and drawn without it (WorldSceneTest).
	 */
	static final void reset(byte check) {
	}
}
