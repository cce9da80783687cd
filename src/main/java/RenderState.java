class RenderState extends StateHolder {
	// A model cache that MipmapTexture.resetView empties with the other statics; no file fills it yet.
	static LruCache modelCache = new LruCache(64);

	/**
	 * Ticks after which a wait gives up; a long so the count does not overflow int.
	 */
	static long timeoutTicks = 20000000L;

	static int frameCount;

	// Set to -1 by RenderUtil.setFrameRate when the frame rate changes.
	static int mode;

	static TypeFactory tileCache = new TypeFactory(54, -1);

	static int updateCount;

	static int checkCount;

	static boolean paused = false;

	/** Whether the scene being built takes the high-detail textures (enough memory; StaticElementLoader.loadStatics). */
	static boolean highDetail;

	/** Lighting of the ground is done by the hardware toolkits (type 0 is the pure-Java one). */
	static final boolean hasLighting(int toolkit, boolean check) {
		return toolkit != 0;
	}

	/** Serves the archive connection during a long region build, so downloads go on. */
	static final void pump(boolean check) {
		if (SpriteLoader.currentSprite != null) {
			SpriteLoader.currentSprite.processIncoming(-10);
		}
	}

	static IntCache sceneCache = new IntCache(64, -1);

	/** The RSA modulus the master index is checked with (ModelIndex). */
	static java.math.BigInteger renderContext;

	/**
	 * With the menu open (MenuFlags.menuOpen) the menu is drawn, then the mouse-over text only when
	 * client.flowFlag is nonzero; otherwise only the mouse-over text is drawn.
	 */
	static final void renderFrame(int layer, Canvas3 target) {
		if (layer != 2048)
			checkFlags(90, 30, 67);
		if (MenuFlags.menuOpen) {
			SpriteLayer.renderFrame(target, -98);
			if (client.flowFlag != 0)
				MousePosition.render(-120, target);
		} else
			MousePosition.render(-120, target);
		frameCount++;
	}

	public static void reset(int arg0) {
		tileCache = null;
		sceneCache = null;
		int i = -52 % ((-64 - arg0) / 45);
	}

	static final boolean checkFlags(int arg0, int arg1, int arg2) {
		if (arg1 != -1)
			checkFlags(-34, 8, -119);
		checkCount++;
		// ~(arg2 & 2048) != -1 is true when bit 2048 of arg2 is set; the single | always calls
		// hasFlag15.
		if (((~(arg2 & 2048) != -1 | RenderUtil.hasFlag15(arg2, 1 + arg1, arg0)))
				|| FlagChecker.check(arg0, 34165, arg2))
			return true;
		return false;
	}
}
