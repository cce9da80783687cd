/**
 * Keeps decoded HslColor records in an LRU cache that is locked on its own monitor and filled on
 * demand from a GroupCache. loadEntry checks the cache first. On a miss it reads the file through
 * source, decodes it and stores the result. putEntry, reset, setSize and close discard from,
 * empty, replace or dispose that cache. The two static routines work on scene state:
 * collectVisibleSprites fills the visible-panel list using a grid of flags centred on the camera
 * tile, and drawPanel fits the view rectangle and its scale to width and aspect limits, then
 * writes the result to static fields.
 */
final class AssetCache {
	/**
	 * Every read from it in this class is done while synchronized on it; the constructor asks it
	 * for a file count once.
	 */
	private GroupCache source;

	/**
	 * Holds decoded entries keyed by file key, starting with room for 128; its monitor is separate
	 * from the one on source.
	 */
	private LruCache cache = new LruCache(128);

	/**
	 * Rebuilds VisiblePanels.visible from index 0 on each call. ModelLoader2.initCount ends as the
	 * number of panels stored, so the array needs room for all PanelCounter.count of them.
	 */
	static final void collectVisibleSprites() {
		ModelLoader2.initCount = 0;
		// Each of the first PanelCounter.count entries of ChatHandler.panels is tested; a continue
		// of l1 drops that panel from the visible list.
		l1: for (int sceneIndex = 0; sceneIndex < PanelCounter.count; sceneIndex++) {
			SceneState2 sceneState = ChatHandler.panels[sceneIndex];
			// Skip entries that lie inside the bounds of any active layer.
			if (LayerHeights.levels != null) {
				// A level of -1000000 marks an unused layer slot; for the other slots, each axis
				// test passes if either the min or the max edge of the panel meets it.
				for (int layer = 0; layer < LayerHeights.levels.length; layer++)
					if (LayerHeights.levels[layer] != -1000000 && (sceneState.minY <= LayerHeights.levels[layer] || sceneState.maxY <= LayerHeights.levels[layer])
							&& (sceneState.minX <= RightBounds.slotMaxX[layer] || sceneState.maxX <= RightBounds.slotMaxX[layer])
							&& (sceneState.minX >= LeftBounds.slotMinX[layer] || sceneState.maxX >= LeftBounds.slotMinX[layer])
							&& (sceneState.minZ <= BottomBounds.slotMaxY[layer] || sceneState.maxZ <= BottomBounds.slotMaxY[layer])
							&& (sceneState.minZ >= AnimationFrame.lowerBounds[layer] || sceneState.maxZ >= AnimationFrame.lowerBounds[layer]))
						continue l1;

			}
			// Type 1 panels sit at one tile X and span a tile Z range; they are kept only if some
			// flagged grid cell lies along that span.
			if (sceneState.type == 1) {
				// Tile coordinates are shifted so the camera tile maps to sceneFlag, giving grid
				// indices 0 to 2*sceneFlag; with sceneFlag 25 and the camera at tile 100, tile 90
				// maps to 15.
				int cx = sceneState.minTileX - FlagCheckD.cameraTileX + ModelBuilder2.sceneFlag;
				if (cx >= 0 && cx <= ModelBuilder2.sceneFlag + ModelBuilder2.sceneFlag) {
					int lo = sceneState.minTileZ - InitCounter.initCount + ModelBuilder2.sceneFlag;
					// The span is clamped into the grid; a start past the far edge or an end below
					// 0 means no overlap and the panel is dropped, and if lo ends above hi the
					// scan finds nothing.
					if (lo < 0)
						lo = 0;
					else if (lo > ModelBuilder2.sceneFlag + ModelBuilder2.sceneFlag)
						continue;
					int hi = sceneState.maxTileZ - InitCounter.initCount + ModelBuilder2.sceneFlag;
					if (hi > ModelBuilder2.sceneFlag + ModelBuilder2.sceneFlag)
						hi = ModelBuilder2.sceneFlag + ModelBuilder2.sceneFlag;
					else if (hi < 0)
						continue;

					boolean found = false;
					while (lo <= hi) {
						if (MapSceneLoader.flagGrid[cx][lo++]) {
							found = true;
							break;
						}
					}
					if (found) {
						// dist is the X offset of the panel from SpareValues.spare; its sign picks
						// cull mode 1 or 2, and a panel within nearLimit on either side is
						// dropped, which for a non-negative nearLimit also keeps dist from being
						// zero below.
						int dist = SpareValues.spare - sceneState.minX;
						if (dist > CullSettings.nearLimit)
							sceneState.cullMode = 1;
						else {
							if (dist >= -CullSettings.nearLimit)
								continue;
							sceneState.cullMode = 2;
							dist = -dist;
						}
						// Subtraction binds tighter than the shift, so each slope is the offset
						// times 256 over dist, a fixed-point ratio with 8 fraction bits; an offset
						// of 300 at dist 600 gives 76800 / 600 = 128, half of 256.
						sceneState.minZSlope = (sceneState.minZ - Texture3D.counter << 8) / dist;
						sceneState.maxZSlope = (sceneState.maxZ - Texture3D.counter << 8) / dist;
						sceneState.minYSlope = (sceneState.minY - ClientStateProbe.frameCounter << 8) / dist;
						sceneState.maxYSlope = (sceneState.maxY - ClientStateProbe.frameCounter << 8) / dist;
						VisiblePanels.visible[ModelLoader2.initCount++] = sceneState;
					}
				}
			} else if (sceneState.type == 2) {
				// Type 2 mirrors type 1 with the axes swapped: a fixed tile Z, a scan across tile
				// X with flagGrid indexed as [x][z], and dist measured along Z for cull modes 3
				// and 4.
				int cx = sceneState.minTileZ - InitCounter.initCount + ModelBuilder2.sceneFlag;
				if (cx >= 0 && cx <= ModelBuilder2.sceneFlag + ModelBuilder2.sceneFlag) {
					int lo = sceneState.minTileX - FlagCheckD.cameraTileX + ModelBuilder2.sceneFlag;
					if (lo < 0)
						lo = 0;
					else if (lo > ModelBuilder2.sceneFlag + ModelBuilder2.sceneFlag)
						continue;
					int hi = sceneState.maxTileX - FlagCheckD.cameraTileX + ModelBuilder2.sceneFlag;
					if (hi > ModelBuilder2.sceneFlag + ModelBuilder2.sceneFlag)
						hi = ModelBuilder2.sceneFlag + ModelBuilder2.sceneFlag;
					else if (hi < 0)
						continue;
					boolean found = false;
					while (lo <= hi) {
						if (MapSceneLoader.flagGrid[lo++][cx]) {
							found = true;
							break;
						}
					}
					if (found) {
						int dist = Texture3D.counter - sceneState.minZ;
						if (dist > CullSettings.nearLimit)
							sceneState.cullMode = 3;
						else {
							if (dist >= -CullSettings.nearLimit)
								continue;
							sceneState.cullMode = 4;
							dist = -dist;
						}
						sceneState.minXSlope = (sceneState.minX - SpareValues.spare << 8) / dist;
						sceneState.maxXSlope = (sceneState.maxX - SpareValues.spare << 8) / dist;
						sceneState.minYSlope = (sceneState.minY - ClientStateProbe.frameCounter << 8) / dist;
						sceneState.maxYSlope = (sceneState.maxY - ClientStateProbe.frameCounter << 8) / dist;
						VisiblePanels.visible[ModelLoader2.initCount++] = sceneState;
					}
				}
			} else if (sceneState.type == 4) {
				// Type 4 panels are tested by height above ClientStateProbe.frameCounter; only a
				// dist above ViewSettings.ambientCalls goes on, so there is no negative case here.
				int dist = sceneState.minY - ClientStateProbe.frameCounter;
				if (dist > ViewSettings.ambientCalls) {
					int lo = sceneState.minTileZ - InitCounter.initCount + ModelBuilder2.sceneFlag;
					if (lo < 0)
						lo = 0;
					else if (lo > ModelBuilder2.sceneFlag + ModelBuilder2.sceneFlag)
						continue;
					int hi = sceneState.maxTileZ - InitCounter.initCount + ModelBuilder2.sceneFlag;
					if (hi > ModelBuilder2.sceneFlag + ModelBuilder2.sceneFlag)
						hi = ModelBuilder2.sceneFlag + ModelBuilder2.sceneFlag;
					else if (hi < 0)
						continue;
					int loX = sceneState.minTileX - FlagCheckD.cameraTileX + ModelBuilder2.sceneFlag;
					if (loX < 0)
						loX = 0;
					else if (loX > ModelBuilder2.sceneFlag + ModelBuilder2.sceneFlag)
						continue;
					int hiX = sceneState.maxTileX - FlagCheckD.cameraTileX + ModelBuilder2.sceneFlag;
					if (hiX > ModelBuilder2.sceneFlag + ModelBuilder2.sceneFlag)
						hiX = ModelBuilder2.sceneFlag + ModelBuilder2.sceneFlag;
					else if (hiX < 0)
						continue;
					boolean foundRect = false;
					// Scans the whole clamped tile rectangle, X as the first grid index and Z as
					// the second, stopping at the first flagged cell.
					l4: for (int rowY = loX; rowY <= hiX; rowY++) {
						for (int colX = lo; colX <= hi; colX++) {
							if (MapSceneLoader.flagGrid[rowY][colX]) {
								foundRect = true;
								break l4;
							}
						}

					}
					if (foundRect) {
						// Every type 4 panel kept gets cull mode 5, with X and Z slopes in the
						// same 8-bit fixed point as above.
						sceneState.cullMode = 5;
						sceneState.minXSlope = (sceneState.minX - SpareValues.spare << 8) / dist;
						sceneState.maxXSlope = (sceneState.maxX - SpareValues.spare << 8) / dist;
						sceneState.minZSlope = (sceneState.minZ - Texture3D.counter << 8) / dist;
						sceneState.maxZSlope = (sceneState.maxZ - Texture3D.counter << 8) / dist;
						VisiblePanels.visible[ModelLoader2.initCount++] = sceneState;
					}
				}
			}
		}

	}

	final HslColor loadEntry(int key, int flags) {
		fetchCount++;
		HslColor result;
		// A hit returns the cached object itself without touching source.
		synchronized (cache) {
			 result = (HslColor) cache
					.get((long) key, -41);
		}
		if (result != null)
			return result;
		byte[] data;
		// The miss path locks only source, so two threads missing the same key at once may both
		// read and decode it.
		synchronized (source) {
			data = source.getFileDataOf(1, key, flags);
		}
		// Null data still yields a default HslColor, and that empty object is cached like any
		// other, so later hits on the key skip source.
		result = new HslColor();
		if (data != null)
			result.decode(-1, new ByteStream(data));
		synchronized (cache) {
			cache.put(key, true, result);
		}
		return result;
	}

	final void putEntry(int key, int value) {
		// A value above -43 first empties the whole cache through reset before key is discarded.
		if (value > -43)
			reset(-78);
		synchronized (cache) {
			cache.discard(key, 14583);
		}
		putCount++;
	}

	final void reset(int mode) {
		flushCount++;
		synchronized (cache) {
			cache.clear(true);
		}
		if (mode != 29793)
			lastReset = -26;
	}

	/** The cache is rebuilt with room for size entries (the world map asks for 256 while it loads). */
	final void setSize(int size, byte check) {
		// The field is reassigned without taking any lock, and every entry of the old cache goes
		// with it.
		cache = new LruCache(size);
	}

	static final void drawPanel(boolean draw, int y, int x, int height, byte flag, int width) {
		int guard = client.flowGuard;
		// Any flag other than -112 leaves the view fields untouched.
		if (flag != -112)
			return;
		// ~width > -2 means width < 1, so width and height are raised to at least 1, which keeps
		// the later divisions by them from being by zero.
		if (~width > -2)
			width = 1;
		drawCount++;
		if (~height > -2)
			height = 1;
		// adjusted is width minus 334, clamped to 0..100, and interpolates between the two zooms of
		// script 6200. A width of 384 gives 50, halfway.
		int adjusted = -334 + width;
		// ~adjusted <= -1 means adjusted >= 0 and ~adjusted < -101 means adjusted > 100; a width
		// of 800 gives 466, capped at 100 when client.flowGuard is zero, so scaled starts at
		// ZoomDefaults.fixedFar.
		if (~adjusted <= -1) {
			if (~adjusted < -101) {
				adjusted = 100;
				if (guard != 0)
					adjusted = 0;
			}
		} else
			adjusted = 0;
		// Integer interpolation: the near value plus adjusted hundredths of the gap to the far
		// value, truncated toward zero.
		int scaled = ZoomSettings.fixedNear + adjusted * (ZoomDefaults.fixedFar - ZoomSettings.fixedNear) / 100;
		do {
			// scaled is held between ViewportSize.minWidth and Viewport.maxWidth; ~a < ~b means a
			// > b, so this raises it to the minimum.
			if (~ViewportSize.minWidth < ~scaled) {
				scaled = ViewportSize.minWidth;
				if (guard == 0)
					break;
			}
			if (Viewport.maxWidth < scaled)
				scaled = Viewport.maxWidth;
		} while (false);
		// Fits the view to the aspect limits, filling the bars on either side.
		do {
			// A ratio between the last two limits of script 6202 leaves the view unchanged; 800 by 600 at
			// scale 256 gives 523. Above the upper one scaled is lowered, and if that falls below
			// minimum the width is narrowed with equal bars at the sides. Below mode scaled is
			// raised, and past maximum the height is cut with bars at top and bottom.
			int ratio = width * scaled * 512 / (334 * height);
			// These two tests read minHeight <= ratio and ratio <= maxHeight.
			if (~ViewportHeight.minHeight >= ~ratio) {
				if (~ViewportLimits.maxHeight <= ~ratio)
					break;
				short cap = ViewportLimits.maxHeight;
				// Solving the ratio formula for scaled with the ratio set to the cap brings the
				// ratio down to maxHeight, give or take integer truncation.
				scaled = height * (cap * 334) / (512 * width);
				if (ViewportSize.minWidth <= scaled)
					break;
				scaled = ViewportSize.minWidth;
				// Only the width the minimum scale allows at this height,
				// height*cap*334/(scaled*512), is kept; half the rest becomes each side bar, and x
				// and width shrink to the part between them.
				int border = (-(height * cap * 334 / (scaled * 512)) + width) / 2;
				if (draw) {
					LocationSpawn.activeRenderer.resetClip();
					LocationSpawn.activeRenderer.fillRect(x, height, border, y, -16777216, 89);
					LocationSpawn.activeRenderer.fillRect(-border + x + width, height, border, y, -16777216, 56);
				}
				width -= 2 * border;
				x += border;
				if (guard == 0)
					break;
			}
			// Reached when the ratio is below minHeight, or after the side-bar step when
			// client.flowGuard is nonzero; scaled is raised so the ratio meets minHeight.
			short cap = ViewportHeight.minHeight;
			scaled = cap * (height * 334) / (width * 512);
			if (scaled > Viewport.maxWidth) {
				scaled = Viewport.maxWidth;
				// Past maxWidth the height that fits is 512*scaled*width/(334*cap); half the
				// excess goes to each of the top and bottom bars, and y and height shrink to
				// match.
				int border = (-(512 * (scaled * width) / (334 * cap)) + height) / 2;
				if (draw) {
					LocationSpawn.activeRenderer.resetClip();
					LocationSpawn.activeRenderer.fillRect(x, border, width, y, -16777216, 30);
					LocationSpawn.activeRenderer.fillRect(x, border, width, y + height + -border, -16777216, 53);
				}
				y += border;
				height -= border * 2;
			}
		} while (false);
		// Height and width are cast to short when stored, so values above 32767 would wrap.
		InitFlags.initFlag = (short) height;
		SortState.sortKey = x;
		// The stored scaled width is width times the final scale over 334, the same 334 as in the
		// ratio formula.
		ViewScale.scaledWidth = width * scaled / 334;
		PageState.pageCount = (short) width;
		IdleState.idleTicks = y;
	}

	final void close(byte mode) {
		releaseCount++;
		synchronized (cache) {
			// Unless mode is -109 the field is then null, and any later loadEntry, putEntry, reset
			// or close would throw NullPointerException on synchronized(cache).
			cache.dispose(false);
			if (mode != -109)
				cache = null;
		}
	}

	public static void release(int key) {
		if (key >= -91)
			release(-22);
		scratch = null;
		sentinel = null;
	}

	AssetCache(GameUtil util, int ignored, GroupCache source) {
		this.source = source;
		// The count this returns is not kept.
		this.source.getFileCount(1, 0);
	}

	static int scratch[] = new int[250];

	static Sentinel sentinel = new Sentinel(0);
	/**
	 * Call counters, each incremented by one method: fetchCount by loadEntry, and the others by
	 * their matching methods; this class never resets them.
	 */
	static int fetchCount;

	static int putCount;

	static int flushCount;

	static int releaseCount;

	static int drawCount;

	static int checkCount;

	static int lastReset;

	/**
	 * Only flag matters: the result is true for any flag above -44, and low and high are not read.
	 */
	static final boolean checkFlag(byte flag, int low, int high) {
		checkCount++;
		if (flag > -44)
			return true;
		else
			return false;
	}
}
