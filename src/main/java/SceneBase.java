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

	SceneBase(int depth, int width, int height, int flags, boolean reserved, boolean interactive) {
		this.width = width;
		this.interactive = interactive;
		// Only the low 16 bits of flags are kept.
		this.flags = (short) flags;
		this.depth = depth;
		this.height = height;
	}

	static final int unsignedShift(int value, byte token) {
		if (token >= -72) {
			tileCount = 124;
		}

		++callCount;
		// The shift count acts as 8 after masking to five bits.
		return value >>> 427535976;
	}

	public static void resetTileCache(int token) {
		levelTiles = null;
		if (token <= 37) {
			resetTileCache(31);
		}
	}

	static final void drawMarker(int dx, int dy, int originX, int originY, ClipShape clip, MapComponent component, ColorTexture marker, int token) {
		++instanceCount;
		if (marker != null) {
			int angle;
			// Mode 4 uses the fade angle alone, and other modes add the yaw offset. The angle is
			// masked to 0..16383, the range used to index the tables.
			if (~FrameStore.iterationCount == -5) {
				angle = (int) Camera.fade & 16383;
				if (client.branchFlag != 0) {
					angle = (int) Camera.fade + CameraOffset.yaw & 16383;
				}
			} else {
				angle = (int) Camera.fade + CameraOffset.yaw & 16383;
			}

			if (token > 38) {
				int radius = Math.max(component.ruleIndex / 2, component.brightness / 2) - -10;
				// Draws only when the offset lies within a circle whose radius is half the larger
				// of the two sizes, plus 10.
				if (radius * radius >= dy * dy - -(dx * dx)) {
					int sin = TrigTables.sinTable[angle];
					int cos = TrigTables.cosTable[angle];
					// Outside mode 4, sin and cos are scaled by 256 / (resetCount + 256). For
					// example, a resetCount of 256 halves them.
					if (~FrameStore.iterationCount != -5) {
						sin = sin * 256 / (ViewSettings.resetCount + 256);
						cos = cos * 256 / (ViewSettings.resetCount + 256);
					}

					// rotate the offset by the camera angle
					int rotatedX = dx * sin + dy * cos >> 1800823438;
					// Both shifts act as 14 after masking.
					int rotatedY = cos * dx + -(sin * dy) >> 420354670;
					marker.drawClipped(component.ruleIndex / 2 - marker.getWidth() / 2 + originX + rotatedX, component.brightness / 2 - marker.getHeight() / 2 + originY - rotatedY, clip, originX, originY);
				}
			}
		}
	}

	static final void initScene(int shift, int planes, int width, int length, int range, boolean withOverlay, boolean withRegionData) {
		SceneConfig.tileShift = shift;
		// For example, a shift of 7 gives cycleCount 128, spareA 64, diagonal sqrt(8192) truncated
		// to 90, and quarter 32.
		TileMetrics.cycleCount = 1 << SceneConfig.tileShift;
		Caches.spareA = TileMetrics.cycleCount >> 1;
		SceneRadius.diagonal = (int) Math.sqrt((double) (Caches.spareA * Caches.spareA + Caches.spareA * Caches.spareA));
		SceneQuarter.value = TileMetrics.cycleCount >> 2;
		ViewSettings.ambientCalls = TileMetrics.cycleCount;
		MapSize.width = width;
		MapBounds.length = length;
		ViewRange.radius = range;
		TileLayers.tiles = new ChainNode[planes][MapSize.width][MapBounds.length];
		GridSlots.slots = new TileGrid2[planes];
		if (withOverlay) {
			ColorLayer.colorGrid = new int[MapSize.width][MapBounds.length];
			RegionData.regionBytes = new byte[MapSize.width][MapBounds.length];
			ScratchBuffers.scratchShorts = new short[MapSize.width][MapBounds.length];
			OverlayLayer.tileGrid = new ChainNode[1][MapSize.width][MapBounds.length];
			ClipShape.overlaySlots = new TileGrid2[1];
		} else {
			ColorLayer.colorGrid = (int[][]) null;
			RegionData.regionBytes = (byte[][]) null;
			ScratchBuffers.scratchShorts = (short[][]) null;
			OverlayLayer.tileGrid = (ChainNode[][][]) null;
			ClipShape.overlaySlots = (TileGrid2[]) null;
		}

		if (withRegionData) {
			RegionStore.regionData = new long[planes][width][length];
			EntryTable.entries = new VisibleEntry[65535];
			EntryFlags.marked = new boolean[65535];
			MapBounds.entryCount = 0;
		} else {
			RegionStore.regionData = (long[][][]) null;
			EntryTable.entries = (VisibleEntry[]) null;
			EntryFlags.marked = (boolean[]) null;
			MapBounds.entryCount = 0;
		}

		MapSelector.selectMap(false);
		ChatHandler.panels = new SceneState2[1000];
		PanelCounter.count = 0;
		SceneStates.buffer = new SceneState2[1000];
		InitTracker.initCount = 0;
		// Each plane is width + 1 by length + 1, one larger on each axis than the tile grids.
		PaletteStore.palette = new int[planes][MapSize.width + 1][MapBounds.length + 1];
		AnimationFrames.frames = new AnimationFrame[5000];
		PoolState.frameCount = 0;
		// A square of side 2 * range + 1. The visibility grid below is one wider on each axis.
		OcclusionFlags.flagGrid = new boolean[ViewRange.radius + ViewRange.radius + 1][ViewRange.radius + ViewRange.radius + 1];
		VisibilityGrid.visibility = new boolean[ViewRange.radius + ViewRange.radius + 2][ViewRange.radius + ViewRange.radius + 2];
		SceneHolder.current = null;
	}
}
