/**
 * Per-frame scene setup and terrain adjustment, written as static routines over shared global
 * state, plus an instance that only holds a Projectile2 source. renderScene stores the camera,
 * context and scratch arrays in statics, clips a tile window around the camera, fills a visibility
 * grid through the context's box test, and then drives the action queue through the tile update
 * calls in a fixed flush order. smoothHeights passes each render node on a layer, with the average
 * corner height difference, to every lower layer. clearCaches drops the two cached statics unless
 * told not to.
 */
final class SceneRenderer2 extends NodeLink {

	Projectile2 source;
	static GroupCache cachedSource;
	static LoadStage sceneCache;
	static int sceneCount;

	public static void clearCaches(boolean remove) {
		if (remove == true) {
			return;
		} else {
			sceneCache = null;
			cachedSource = null;
		}
	}

	/**
	 * Walks layers from i up to but not including j, skipping empty slots; lookupNode receives the
	 * previous result, so the node found at one tile is handed back in for the next lookup.
	 */
	static final void smoothHeights(int i, int j) {
		RenderNode renderNode = null;
		for (int z = i; z < j; z++) {
			TileGrid2 group = AbstractWidget.slots[z];
			if (group != null) {
				for (int y = 0; y < ObjectDefinition2.sceneLength; y++) {
					for (int x = 0; x < MapSize.width; x++) {
						renderNode = group.lookupNode(x, y, renderNode);
						if (renderNode != null) {
							int x_offset = x << SceneConfig.tileShift;
							int y_offset = y << SceneConfig.tileShift;
							// Every non-empty lower layer down to 0 receives the node, each with
							// its own height difference.
							for (int z_lower = z - 1; z_lower >= 0; z_lower--) {
								TileGrid2 _group = AbstractWidget.slots[z_lower];
								if (_group != null) {
									// Mean of the four corner differences at (x,y), (x+1,y),
									// (x+1,y+1) and (x,y+1), with integer division truncating
									// toward zero; e.g. differences 10, 10, 11 and 11 give 42/4 =
									// 10.
									int average_diff = (group.heightAt(x, y) - _group.heightAt(x, y) + group.heightAt(
											x + 1, y) - _group.heightAt(x + 1, y)
											+ group.heightAt(x + 1, y + 1) - _group.heightAt(x + 1, y + 1)
											+ group.heightAt(x, y + 1) - _group.heightAt(x, y + 1)) / 4;
									// Offsets are the tile coordinates shifted into world units by
									// tileShift.
									_group.applyMask(renderNode, x_offset, average_diff, y_offset, 0, false);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * AbstractWidget.slots must already be populated, because its last slot supplies the lower
	 * bound of each visibility box. The window reaches sceneFlag tiles on each side of the camera
	 * tile, and the statics set here are read by the update calls further down.
	 */
	static final void renderScene(Canvas3 context, int clearLimit, int sceneMode, Canvas4 defaultModel, int cameraX,
			int cameraY, int cameraZ, byte groundTiles[][][], int referenceData[], int bufferData[],
			int viewportData[], int scratchIds[], int scratchData[], int startHeight, byte updateFlag,
			int viewportWidth, int viewportHeight, boolean sync) {
		AbstractWidget2.context = context;
		EntityDefinition.projector = context.getCurrentCamera();
		Flags.cycle++;
		FramebufferBinding.clearLimit = clearLimit;
		EntityDefinition.defaultModel = defaultModel;
		ObjectDefinition2.loaded = AbstractWidget2.context.activeCount() > 0;
		// Camera tile coordinates are world coordinates shifted right by tileShift; with tileShift
		// 7, cameraX 1000 gives tile 7.
		FlagCheckD.cameraTileX = cameraX >> SceneConfig.tileShift;
		InitCounter.initCount = cameraZ >> SceneConfig.tileShift;
		SpareValues.spare = cameraX;
		Texture3D.counter = cameraZ;
		ClientStateProbe.frameCounter = cameraY;
		// The window start is clamped at 0 and the part cut off is kept in rebuildCount, with
		// offsetZ doing the same below; e.g. camera tile 3 with sceneFlag 25 gives start 0 and 22
		// cut off.
		ClassHelper.pendingCount = FlagCheckD.cameraTileX - ModelBuilder2.sceneFlag;
		if (ClassHelper.pendingCount < 0) {
			TileRenderer.rebuildCount = -ClassHelper.pendingCount;
			ClassHelper.pendingCount = 0;
		} else {
			TileRenderer.rebuildCount = 0;
		}
		ClassHelper.timeout = InitCounter.initCount - ModelBuilder2.sceneFlag;
		if (ClassHelper.timeout < 0) {
			TextureFormat.offsetZ = -ClassHelper.timeout;
			ClassHelper.timeout = 0;
		} else {
			TextureFormat.offsetZ = 0;
		}
		// The window end is clamped to the map size, so near the edge it can reach fewer than
		// sceneFlag tiles past the camera.
		SceneLimits.maxTileX = FlagCheckD.cameraTileX + ModelBuilder2.sceneFlag;
		if (SceneLimits.maxTileX > MapSize.width) {
			SceneLimits.maxTileX = MapSize.width;
		}
		SceneLimits.maxTileZ = InitCounter.initCount + ModelBuilder2.sceneFlag;
		if (SceneLimits.maxTileZ > ObjectDefinition2.sceneLength) {
			SceneLimits.maxTileZ = ObjectDefinition2.sceneLength;
		}
		// Covers (2*sceneFlag+2) squared entries, indexed from camera minus sceneFlag; tiles off
		// the map are marked invisible.
		for (int x = 0; x < ModelBuilder2.sceneFlag + ModelBuilder2.sceneFlag + 2; x++) {
			for (int y = 0; y < ModelBuilder2.sceneFlag + ModelBuilder2.sceneFlag + 2; y++) {
				int current_x = FlagCheckD.cameraTileX - ModelBuilder2.sceneFlag + x;
				int current_y = InitCounter.initCount - ModelBuilder2.sceneFlag + y;
				if (current_x < 0 || current_y < 0 || current_x >= MapSize.width
						|| current_y >= ObjectDefinition2.sceneLength) {
					BorderPanel.visibility[x][y] = false;
				} else {
					int tile_x = current_x << SceneConfig.tileShift;
					int tile_z = current_y << SceneConfig.tileShift;
					TileGrid2 group = AbstractWidget.slots[AbstractWidget.slots.length - 1];
					// The box runs from the last slot's height minus 1000 << (tileShift-7), which
					// is 1000 when tileShift is 7, up to the first overlay's height (or the first
					// slot's when there is none) plus cycleCount.
					int min_y = group.heightAt(current_x, current_y) - (1000 << SceneConfig.tileShift - 7);
					int max_y = ClipShape.overlaySlots != null
							? ClipShape.overlaySlots[0].heightAt(current_x, current_y) + SpriteTile.cycleCount
							: AbstractWidget.slots[0].heightAt(current_x, current_y) + SpriteTile.cycleCount;
					// Min and max x and z are equal, so each test is a vertical segment at the
					// tile corner.
					BorderPanel.visibility[x][y] = AbstractWidget2.context.isBoxVisible(tile_x, min_y, tile_z, tile_x,
							max_y, tile_z);
				}
			}
		}
		for (int gx = 0; gx < ModelBuilder2.sceneFlag + ModelBuilder2.sceneFlag + 1; gx++) {
			for (int gy = 0; gy < ModelBuilder2.sceneFlag + ModelBuilder2.sceneFlag + 1; gy++) {
				// A cell is flagged when any of its four corners is visible, which is why this
				// grid is one smaller in each direction than visibility.
				MapSceneLoader.flagGrid[gx][gy] = ((BorderPanel.visibility[gx][gy]
						|| BorderPanel.visibility[gx + 1][gy] || BorderPanel.visibility[gx][gy + 1]
						|| BorderPanel.visibility[gx + 1][gy + 1]));
			}
		}
		CacheReference.sceneData = referenceData;
		NodeLink.buffer = bufferData;
		GameViewport.sceneData = viewportData;
		FramebufferBinding.scratchIds = scratchIds;
		Rasterizer.scratch = scratchData;
		AssetCache.collectVisibleSprites();
		InputController.flushPending((byte) 51, AbstractWidget2.context);
		// Each pending MatchTable is released and its buffer returned before any queue work for
		// the frame.
		for (MatchTable matchTable = (MatchTable) CodecWrapper.pending.first((byte) -112); matchTable != null; matchTable = (MatchTable) CodecWrapper.pending
				.next((byte) -77)) {
			matchTable.release(3553);
			ArchiveLoader.releaseBuffer((byte) 111, matchTable);
		}
		// Tones are updated only when the context reported at least one active item.
		if (ObjectDefinition2.loaded) {
			for (int index = 0; index < ObjectDefinition2.stateCount; index++) {
				ThreadUtil.tones[index].update(clearLimit, sync, (byte) -111);
			}
		}
		// Modes above 1 open pass 0 and use a MultiPassQueue, other modes use an ActionQueue; a
		// new queue is made only when none exists or the current one matches the type tested for
		// the other mode.
		if (sceneMode > 1) {
			AbstractWidget2.context.beginPass(0);
			if (FlagCheckD.actionQueue == null || FlagCheckD.actionQueue instanceof ActionQueue) {
				FlagCheckD.actionQueue = new MultiPassQueue();
			}
		} else if (FlagCheckD.actionQueue == null || FlagCheckD.actionQueue instanceof MultiPassQueue) {
			FlagCheckD.actionQueue = new ActionQueue();
		}
		FlagCheckD.actionQueue.markPending(false, sceneMode);
		FlagCheckD.actionQueue.flushQueue(true);
		// When an overlay grid exists it is updated first with no ground tiles, bracketed by
		// selectMap(true/false) and by bytes 22 and 23 on the queue.
		if (OverlayLayer.tileGrid != null) {
			MapSelector.selectMap(true);
			FlagCheckD.actionQueue.enqueueByte(false, 22);
			GlTexture.updateRegion(sceneMode, null, 0, (byte) 0, viewportWidth, viewportHeight);
			FlagCheckD.actionQueue.flushQueue(true);
			FlagCheckD.actionQueue.enqueueByte(false, 23);
			MapSelector.selectMap(false);
		}
		// The main ground update, then flushes before and after clearBuffer, all ahead of closing
		// pass 0.
		GlTexture.updateRegion(sceneMode, groundTiles, startHeight, updateFlag, viewportWidth, viewportHeight);
		FlagCheckD.actionQueue.flushQueue(true);
		FlagCheckD.actionQueue.clearBuffer(-30473);
		FlagCheckD.actionQueue.flushQueue(true);
		if (sceneMode > 1) {
			AbstractWidget2.context.endPass(0);
		}
		// Target 0 is reset to null at the end in every mode.
		AbstractWidget2.context.setTarget(0, null);
	}

	SceneRenderer2(Projectile2 source) {
		this.source = source;
	}

	// The zone packets' name for MapUtil.getTileHeight.
	static final int sampleHeight(int x, int check, int plane, int y) {
		return MapUtil.getTileHeight(x, check, plane, y);
	}
}
