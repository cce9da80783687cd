/**
 * Gives scenes their per-instance size, depth, flags and interactive setting, and gathers static
 * scene helpers. initScene sets the global tile size and allocates the per-plane and per-tile
 * grids for a map of the given width and length, optionally with an overlay layer and region data.
 * drawMarker places a marker sprite around an origin, rotated by the current camera angle and
 * skipped beyond a radius; unsignedShift and resetTileCache are small utilities.
 */
abstract class SceneBase extends AbstractScene {
	static int callCount;
	static int[] levelTiles;
	short flags;
	int depth;
	static int tileCount = 0;
	int width;
	int height;
	boolean interactive = false;
	static int instanceCount;

	/**
	 * flags is narrowed to a short, keeping only its low 16 bits.
	 */
	SceneBase(int depth, int width, int height, int flags, boolean reserved, boolean interactive) {
		this.width = width;
		this.interactive = interactive;
		this.flags = (short) flags;
		this.depth = depth;
		this.height = height;
	}

	/**
	 * The shift count reduces to 8 and the shift fills with zeros, so the result is never
	 * negative: -1 gives 16777215.
	 */
	static final int unsignedShift(int value, byte token) {
		if (token >= -72) {
			tileCount = 124;
		}

		++callCount;
		return value >>> 427535976;
	}

	public static void resetTileCache(int token) {
		levelTiles = null;
		if (token <= 37) {
			resetTileCache(31);
		}
	}

	/**
	 * Draws only with a non-null marker and a token above 38.
	 */
	static final void drawMarker(int dx, int dy, int originX, int originY, ClipShape clip, ObjectDefinition component, ColorTexture marker, int token) {
		++instanceCount;
		if (marker != null) {
			int angle;
			// ~iterationCount == -5 means iterationCount is 4; that mode takes the angle from fade
			// alone, others add BaseTexture.drift, and & 16383 wraps it to 0 through 16383.
			if (~FrameTransform.iterationCount == -5) {
				angle = (int) RenderCacheEntry.fade & 16383;
				if (client.branchFlag != 0) {
					angle = (int) RenderCacheEntry.fade + BaseTexture.drift & 16383;
				}
			} else {
				angle = (int) RenderCacheEntry.fade + BaseTexture.drift & 16383;
			}

			if (token > 38) {
				// The reach is half the larger of ruleIndex and brightness plus 10, compared
				// squared with dx² + dy² to avoid a square root; ruleIndex 100 and brightness 60
				// give 60, so an offset of (30, 40), distance 50, is drawn.
				int radius = Math.max(component.ruleIndex / 2, component.brightness / 2) - -10;
				if (radius * radius >= dy * dy - -(dx * dx)) {
					int sin = TrigTables.sinTable[angle];
					int cos = TrigTables.cosTable[angle];
					// Outside mode 4, sin and cos are scaled by 256 / (zoom + 256). For
					// example, a zoom of 256 halves them.
					if (~FrameTransform.iterationCount != -5) {
						sin = sin * 256 / (ResourceCache3.drift + 256);
						cos = cos * 256 / (ResourceCache3.drift + 256);
					}

					// rotate the offset by the camera angle
					int rotatedX = dx * sin + dy * cos >> 1800823438;
					// Both shift counts reduce to 14.
					int rotatedY = cos * dx + -(sin * dy) >> 420354670;
					// The marker is centred on (ruleIndex / 2, brightness / 2) from the origin,
					// then moved by rotatedX and by minus rotatedY.
					marker.drawClipped(component.ruleIndex / 2 - marker.getWidth() / 2 + originX + rotatedX, component.brightness / 2 - marker.getHeight() / 2 + originY - rotatedY, clip, originX, originY);
				}
			}
		}
	}

	/**
	 * Tile size is 1 << shift, with half, quarter and half-tile diagonal derived from it: shift 7
	 * gives 128, 64, 32 and (int) sqrt(64² + 64²) = 90.
	 */
	static final void initScene(int shift, int planes, int width, int length, int range, boolean withOverlay, boolean withRegionData) {
		SceneConfig.tileShift = shift;
		SpriteTile.cycleCount = 1 << SceneConfig.tileShift;
		Caches.spareA = SpriteTile.cycleCount >> 1;
		SceneRadius.diagonal = (int) Math.sqrt((double) (Caches.spareA * Caches.spareA + Caches.spareA * Caches.spareA));
		SceneQuarter.value = SpriteTile.cycleCount >> 2;
		ViewSettings.ambientCalls = SpriteTile.cycleCount;
		MapSize.width = width;
		ObjectDefinition2.sceneLength = length;
		FrameSet2.lastTileX = width - 1;
		ObjectDefinition2.lastTileY = length - 1;
		ModelBuilder2.sceneFlag = range;
		ActionController.resetTimer = planes;
		TileLayers.tiles = new ChainNode[planes][MapSize.width][ObjectDefinition2.sceneLength];
		AbstractWidget.slots = new TileGrid2[planes];
		// The overlay grids hold a single plane whatever planes is; without the overlay they are
		// set to null.
		if (withOverlay) {
			TextureCache.colorGrid = new int[MapSize.width][ObjectDefinition2.sceneLength];
			RegionFlags.regionBytes = new byte[MapSize.width][ObjectDefinition2.sceneLength];
			SceneRenderer.scratchShorts = new short[MapSize.width][ObjectDefinition2.sceneLength];
			OverlayLayer.tileGrid = new ChainNode[1][MapSize.width][ObjectDefinition2.sceneLength];
			ClipShape.overlaySlots = new TileGrid2[1];
		} else {
			TextureCache.colorGrid = (int[][]) null;
			RegionFlags.regionBytes = (byte[][]) null;
			SceneRenderer.scratchShorts = (short[][]) null;
			OverlayLayer.tileGrid = (ChainNode[][][]) null;
			ClipShape.overlaySlots = (TileGrid2[]) null;
		}

		// Region data gets a planes by width by length grid and 65535-slot entry and mark arrays;
		// either way entryCount restarts at 0.
		if (withRegionData) {
			ImageCache.regionData = new long[planes][width][length];
			SceneCache.entries = new VisibleEntry[65535];
			EntryFlags.marked = new boolean[65535];
			MapBounds.entryCount = 0;
		} else {
			ImageCache.regionData = (long[][][]) null;
			SceneCache.entries = (VisibleEntry[]) null;
			EntryFlags.marked = (boolean[]) null;
			MapBounds.entryCount = 0;
		}

		MapSelector.selectMap(false);
		ChatHandler.panels = new SceneState2[1000];
		PanelCounter.count = 0;
		SceneStates.buffer = new SceneState2[1000];
		InitTracker.initCount = 0;
		// Palette is one larger than the tile grid in both horizontal directions, width + 1 by
		// length + 1.
		Palettes.palette = new int[planes][MapSize.width + 1][ObjectDefinition2.sceneLength + 1];
		AnimationFrames.frames = new AnimationFrame[5000];
		PoolState.frameCount = 0;
		// Flag and visibility grids are square around the view range: range 25 gives 51 by 51 and
		// 52 by 52.
		MapSceneLoader.flagGrid = new boolean[ModelBuilder2.sceneFlag + ModelBuilder2.sceneFlag + 1][ModelBuilder2.sceneFlag + ModelBuilder2.sceneFlag + 1];
		BorderPanel.visibility = new boolean[ModelBuilder2.sceneFlag + ModelBuilder2.sceneFlag + 2][ModelBuilder2.sceneFlag + ModelBuilder2.sceneFlag + 2];
		SceneHolder.current = null;
	}
}
