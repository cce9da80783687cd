/**
 * Caches decoded ModelLoader4 records by file id in an LruCache filled from a GroupCache.
 * getCachedEntry returns a cached record if there is one; otherwise it reads the file, decodes it
 * and stores the result. Each access to entries holds its lock, and the file read holds the
 * loader's lock. The static initConnection installs a FrameConfig only when it differs from the
 * held one, then either resets or copies stored render settings into their active fields. hashName
 * parses the name as a base-10 number.
 */
final class ResourceCache6 {
	private LruCache entries;
	private GroupCache loader;

	static int connectionCount;
	static SizedHolder holder;

	static int sceneCount;

	static int putCount;
	static int clearCount;
	static int releaseCount;
	static int refreshCount;
	static int lookupCount;

	static {
		holder = new SizedHolder(12, 3);
	}

	public static void releaseStatics(int arg0) {
		holder = null;
		int unused = -84 % ((arg0 - -32) / 46);
	}

	static final void setScene(GroupCache loader, int check) {
		AbstractWidget.lastCursor = loader;
		
		sceneCount++;
		int unused = -107 % ((51 - check) / 32);
	}

	final void clearCache(int check) {
		putCount++;
		synchronized (entries) {
			if (check != 0)
				this.entries = null;
			entries.clear(false);
		}
	}

	final void setCacheEnabled(boolean enabled) {
		synchronized (entries) {
			entries.sweep(enabled);
		}
		refreshCount++;
	}

	static final void initConnection(FrameConfig config, byte check, int mode) {
		connectionCount++;
		// A pending EntityUpdater.ready flag is consumed here and forces mode 0 for this call.
		if (EntityUpdater.ready) {
			EntityUpdater.ready = false;
			mode = 0;
		}
		if (check != 63)
			return;

		// A config is installed only when none is held yet or it fails matches against the held
		// one; a matching config changes nothing.
		if (TileVisibility.heldState == null || !TileVisibility.heldState.matches(config, (byte) 54)) {
			TileVisibility.heldState = config;
			SocketStream.lastWriteTime = FrameRenderer.getCurrentTime(0);
			AbstractPacketCodec.mode = mode;
			CodecMode.value = mode;
			// Mode 0 resets through ResourceKind.reset instead of copying the stored settings.
			if (CodecMode.value == 0) {
				ResourceKind.reset((byte) 54);
				return;
			}
			// copy the stored values into the active ones
			ActiveFrame.counter = SceneRenderer.frameCounter;
			ActiveRatio.value = NodeCache.ratio;
			ArrayUtil.scratch = ConfigStore.floatScratch;
			MobileEntity.activeRotation = PixelSource.rotation;
			ActiveDetail.value = StoredDetail.value;
			ActiveQuality.value = StoredQuality.value;
			ActiveShading.value = StoredShading.value;
			SocketConnector.connectCount = LandscapeLoader.storedConnectCount;
			ActiveFilter.value = StoredFilter.value;
			PathNode.lastTile = StoredTile.value;
		}
	}

	final ModelLoader4 getCachedEntry(int groupId, int fileId) {
		lookupCount++;
		ModelLoader4 cached;
		synchronized (entries) {
			cached = (ModelLoader4) entries.get((long) fileId, -44);
		}
		// A hit returns the cached instance, so callers get the same object for a file id while it
		// stays cached.
		if (cached != null)
			return cached;
		byte[] bytes;
		synchronized (loader) {
			bytes = loader.getFileDataOf(groupId, fileId, 1);
		}
		// A missing file still yields an empty ModelLoader4, which is cached like a decoded one,
		// so the read is not retried while it stays cached.
		ModelLoader4 created = new ModelLoader4();
		if (bytes != null)
			created.decode(new ByteStream(bytes), false);
		
		synchronized (entries) {
			entries.put(fileId, true, created);
		}
		
		return created;
	}

	static final int hashName(String name, int check) {
	
		clearCount++;
		if (check != 0)
			releaseStatics(-69);
		
		return ModelData.parseRadixInt(true, 10, name, (byte) -128);
	}

	final void removeEntry(int check, int key) {
		if (check > -115)
			holder = null;
		releaseCount++;
		synchronized (entries) {
			entries.remove(key, 14583);
		}
	}

	ResourceCache6(GameUtil game, int unused, GroupCache loader) {
		this.entries = new LruCache(64);
		this.loader = loader;
		this.loader.getFileCount(31, 0);
	}
}
