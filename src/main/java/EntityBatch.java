/**
 * Holds a width and height pair plus shared static caches and two static update passes.
 * updateActors walks an ObjectDefinition array and handles each entry whose mapFunction matches:
 * it runs two layout steps, clamps rotationValue and tagCount into range, and refreshes the entry
 * when its flags are zero. syncModeState asks ModeLoader to load the last texture's index when
 * that index differs from ModeState.pendingIndex and level data exists. It records the index only
 * when the load succeeds.
 */
final class EntityBatch extends CacheNode2 {

	int width;
	int height;
	
	static GroupCache modelCache;
	static ResourceCache6 spriteCache;
	static ErrorToken emptyLabel = new ErrorToken("", 12);
	static float zoomFactor;
	
	static final void updateActors(int tileMapFunction, int groundTileHeight, ObjectDefinition objectList[], boolean isTileElevated,
			byte mode, int x) {

		int clientState = client.loopFlag;
		sweepCount++;

		if (mode >= -107) {
			return;
		}

		// with the client flag set, the first entry is handled before any bounds check
		for (int i = 0; (clientState != 0 && i == 0) || ~i > ~objectList.length; i++) {
			ObjectDefinition act = objectList[i];
			if (act != null && (~tileMapFunction == ~act.mapFunction)) {
				TerrainShader.layoutWidget(act, groundTileHeight, x, isTileElevated, (byte) 113);
				TrigTables.layoutWidget(groundTileHeight, x, act, (byte) -122);

				// rotationValue is capped at extraTint - ruleIndex before the zero floor below, so
				// a negative cap ends at 0. For example, extraTint 5, ruleIndex 8 and
				// rotationValue 10 give -3, then 0.
				if (-act.ruleIndex + act.extraTint < act.rotationValue) {
					act.rotationValue = -act.ruleIndex + act.extraTint;
				}

				if (~act.rotationValue > -1) {
					act.rotationValue = 0;
				}

				if (~(-act.brightness + act.ambientTint) > ~act.tagCount) {
					act.tagCount = -act.brightness + act.ambientTint;
				}

				if (~act.tagCount > -1) {
					act.tagCount = 0;
				}

				if (~act.flags == -1) {
					ActorUpdater.refresh(89, isTileElevated, act);
				}
			}
		}

	}

	public static void clearState(int i) {
		EntityBatch.spriteCache = null;
		if (i != -1) {
			clearState(35);
		}
		EntityBatch.modelCache = null;
		EntityBatch.emptyLabel = null;
	}

	EntityBatch(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	static final void syncModeState(int mode, Canvas3 canvas) {
		updateCount++;
		if (ModeState.pendingIndex != MipmapGenerator.lastTexture.index) {
			if (ValueResolver.levelData != null) {
				if (ModeLoader.tryLoad(MipmapGenerator.lastTexture.index, canvas, (byte) 21)) {
					ModeState.pendingIndex = MipmapGenerator.lastTexture.index;
				}

				if (mode != 0) {
					syncModeState(-24, (Canvas3) null);
				}
			}
		}
	}

	static int updateCount = 0;
	static int sweepCount = 0;
	static int unusedCount = 0;

}
