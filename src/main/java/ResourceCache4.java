/**
 * Render attributes loaded from group 34 of a group cache, held in two LRU caches. loadEntry
 * checks the primary cache, on a miss reads the file, parses it into a new entry and stores it.
 * Each cache is locked on its own object for every access, and storage reads lock on the storage
 * object. The secondary cache is cleared, pruned and flushed here alongside the primary one but is
 * never filled here.
 */
final class ResourceCache4 {
	private LruCache primaryCache = new LruCache(64);
	private GroupCache storage;
	GroupCache backupStorage;
	static int resetCount;
	static int syncCount;
	static int lockCount;
	static int loadCount;
	static boolean initialized = false;
	static int[] glAttachments = { 36064, 36065, 36066, 36067, 36068,
			36069, 36070, 36071, 36096 };
	static int evictCount;

	final void initCaches(int arg0, int arg1, int arg2) {
		if (arg1 != 34) {
			storage = null;
		}
		resetCount++;
		// Both caches are replaced with empty ones of the new sizes, arg2 for primary and arg0 for
		// secondary, so all cached entries are dropped.
		primaryCache = new LruCache(arg2);
		secondaryCache = new LruCache(arg0);
	}

	final void clearAll(int arg0) {
		syncCount++;
		synchronized (primaryCache) {
			primaryCache.clear(false);
		}
		synchronized (secondaryCache) {
			secondaryCache.clear(false);
			if (arg0 >= -89) {
				initCaches(-96, -69, -61);
			}
		}
	}

	LruCache secondaryCache = new LruCache(64);

	final RenderAttributes loadEntry(int arg0, byte arg1) {
		evictCount++;
		RenderAttributes cached;
		synchronized (primaryCache) {
			cached = (RenderAttributes) primaryCache.get(arg0, -116);
		}
		if (cached != null) {
			return cached;
		}
		byte[] bs;
		synchronized (storage) {
			bs = storage.getFileDataOf(34, arg0, 1);
		}
		final RenderAttributes created = new RenderAttributes();
		int ignored = 90 / ((arg1 - -9) / 50);
		created.owner = this;
		// With no file data the entry keeps default values but is still cached, so a missing file
		// is not read again on the next lookup.
		if (bs != null) {
			created.readAttributes((byte) 17, new ByteStream(bs));
		}
		synchronized (primaryCache) {
			primaryCache.put(arg0, true, created);
		}
		return created;
	}

	public static void releaseStatics(byte arg0) {
		glAttachments = null;
		sharedIndex = null;
		if (arg0 >= -56) {
			glAttachments = null;
		}
		sharedLoader = null;
	}

	final void removeEntries(byte arg0, int arg1) {
		loadCount++;
		if (arg0 >= -114) {
			secondaryCache = null;
		}
		// Both caches are pruned with the same argument, primary first.
		synchronized (primaryCache) {
			primaryCache.prune(arg1, 14583);
		}
		synchronized (secondaryCache) {
			secondaryCache.prune(arg1, 14583);
		}
	}

	static ModelLoader2 sharedLoader;

	final void flushCaches(byte arg0) {
		lockCount++;
		synchronized (primaryCache) {
			if (arg0 >= -14) {
				secondaryCache = null;
			}
			primaryCache.flush(true);
		}
		synchronized (secondaryCache) {
			secondaryCache.flush(true);
		}
	}

	static Connection sharedIndex;

	ResourceCache4(GameUtil arg0, int arg1, GroupCache arg2, GroupCache arg3) {
		storage = arg2;
		backupStorage = arg3;
		storage.getFileCount(34, 0);
	}

	static int defaultValue = 0;
}
